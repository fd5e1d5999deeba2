package app.inputmethod;

import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

/**
 * Forwards every call to target; mutable set to true lets setTarget replace it later.
 */
public final class ConnectionWrapper extends InputConnectionWrapper {
    public ConnectionWrapper(InputConnection target, boolean mutable) {
        super(target, mutable);
    }
}
