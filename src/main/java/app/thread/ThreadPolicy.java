package app.thread;

import android.util.Log;

/**
 * What a pool thread does with a throwable that its task lets escape. DEFAULT logs it.
 */
public enum ThreadPolicy {
    DEFAULT;

    public void handle(Throwable t) {
        if (t != null && Log.isLoggable("GlideExecutor", Log.ERROR)) {
            Log.e("GlideExecutor", "Request threw uncaught throwable", t);
        }
    }
}
