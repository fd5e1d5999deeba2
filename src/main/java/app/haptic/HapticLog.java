/*
 * Writes debug messages, each with a stack trace of the calling site, only when a system property
 * read once at class load is true; it defaults to false when unset.
 */
package app.haptic;

import android.util.Log;

import miuix.core.util.SystemProperties;

public abstract class HapticLog {
    public static final boolean enabled = SystemProperties.getBoolean("log.miuix.haptic.enabled", false);

    public static void log(String message) {
        if (enabled) {
            Log.d("MiuixHaptic", message, new Throwable());
        }
    }
}
