// Stand-in for the mediation ad SDK's guarded runnable (not served by any registry): runs
// execute() and logs, instead of throwing, whatever it throws.
package com.xiaomi.utils;

import android.util.Log;

public abstract class ThrowableCaughtRunnable implements Runnable {
    private final String tag;
    private final String message;

    public ThrowableCaughtRunnable(String tag, String message) {
        this.tag = tag;
        this.message = message;
    }

    public abstract void execute();

    @Override
    public final void run() {
        try {
            execute();
        } catch (Throwable t) {
            Log.e(tag, message, t);
        }
    }
}
