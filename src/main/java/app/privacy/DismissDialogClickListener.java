/*
 * Click listener that closes one of two shared dialogs held in static fields of AppSearchUtils:
 * type 0 closes the dialog field and any other type closes the alertDialog field.
 */
package app.privacy;

import android.view.View;

import app.search.util.AppSearchUtils;

import miuix.appcompat.app.BaseAlertDialog;

public final class DismissDialogClickListener implements View.OnClickListener {
    public final int type;

    public DismissDialogClickListener(int type) {
        this.type = type;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (type) {
            case 0:
                {
                    BaseAlertDialog dialog = AppSearchUtils.dialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // The field is cleared after dismissal, so a second click finds null and does
                    // nothing, and the closed dialog is no longer referenced from here.
                    AppSearchUtils.dialog = null;
                    return;
                }
            default:
                {
                    BaseAlertDialog alertDialog = AppSearchUtils.alertDialog;
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                    AppSearchUtils.alertDialog = null;
                    return;
                }
        }
    }
}
