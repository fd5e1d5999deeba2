package app.inputmethod;

import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import keys.DeleteKeyListener;

/**
 * Forwards every call to target; mutable set to true lets setTarget replace it later.
 */
public final class ConnectionWrapper extends InputConnectionWrapper {
    /** The search input's delete-key listener, handed on by the field that made this wrapper. */
    public DeleteKeyListener deleteKeyListener;

    public ConnectionWrapper(InputConnection target, boolean mutable) {
        super(target, mutable);
    }
}
