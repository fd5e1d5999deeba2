/*
 * Back-gesture callback for API 33+ that forwards to the dialog's backListener, the same action
 * onBackPressed runs. It holds the dialog weakly, so the registration does not keep a dismissed
 * dialog reachable; once the dialog is collected, or while it has no listener, the callback does
 * nothing.
 */
package app.dialog2;

import android.window.OnBackInvokedCallback;

import app.dispatch4.GuideAction;

import java.lang.ref.WeakReference;

public final class DialogBackCallback implements OnBackInvokedCallback {
    public final WeakReference<CommonDialog> dialogRef;

    public DialogBackCallback(CommonDialog commonDialog) {
        this.dialogRef = new WeakReference<>(commonDialog);
    }

    public final void onBackInvoked() {
        CommonDialog commonDialog = this.dialogRef.get();
        if (commonDialog != null) {
            GuideAction guideAction = commonDialog.backListener;
            if (guideAction != null) {
                guideAction.execute();
            }
        }
    }
}
