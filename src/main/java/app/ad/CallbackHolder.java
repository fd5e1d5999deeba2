/*
 * Pairs a key-event callback with an int kind, both fixed at construction.
 */
package app.ad;

import android.view.KeyEvent;

public final class CallbackHolder {
    public final int kind;
    public final KeyEvent.Callback callback;

    public CallbackHolder(KeyEvent.Callback callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }
}
