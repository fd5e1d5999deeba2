// Stand-in for the mediation ad SDK (not served by any registry): whether the device runs MIUI (it names its UI version in a
// system property).
package platform;

import android.text.TextUtils;

import miuix.core.util.SystemProperties;

public final class Settings {
    public static final boolean isMiui = !TextUtils.isEmpty(SystemProperties.get("ro.miui.ui.version.name"));

    private Settings() {
    }
}
