// Stand-in for the mediation ad SDK (not served by any registry): the user agent its requests
// carry, the system's default one.
package com.xiaomi.miglobaladsdk.internal.useragent;

import android.content.Context;
import android.webkit.WebSettings;

public final class UserAgentProvider {
    private UserAgentProvider() {
    }

    public static String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }
}
