/*
 * Picks one of two actions from a permission result: the granted action when AppUtils.allZero
 * returns true for the grant codes, and the denied action otherwise.
 */
package app.permission2;

import app.dispatch2.AppUtils;

public final class PermissionResultCallback {
    public final Runnable grantedAction;
    public final Runnable deniedAction;

    public PermissionResultCallback(Runnable grantedAction, Runnable deniedAction) {
        this.grantedAction = grantedAction;
        this.deniedAction = deniedAction;
    }

    /**
     * Exactly one runnable runs per call, and a null runnable on the chosen branch throws
     * NullPointerException.
     */
    public final void handleResults(int[] grantResults) {
        if (AppUtils.allZero(grantResults)) {
            grantedAction.run();
        } else {
            deniedAction.run();
        }
    }
}
