package app.dialog2;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

/**
 * Registers a back callback with a window's dispatcher (API 33 and later) at the default priority.
 */
public final class BackInvokedCompat {
    private BackInvokedCompat() {
    }

    public static void register(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }
}
