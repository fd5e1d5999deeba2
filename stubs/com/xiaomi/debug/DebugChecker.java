// Stand-in for the ad SDK's debug checker (not served by any registry): it only notes that the
// checker was started.
package com.xiaomi.debug;

import android.content.Context;

public final class DebugChecker {
    private static final DebugChecker INSTANCE = new DebugChecker();

    public volatile boolean started;

    public static DebugChecker getInstance() {
        return INSTANCE;
    }

    public void start(Context context) {
        started = true;
    }
}
