/*
 * Handles a dialog button for the local_rag permission prompt. The action chosen at construction
 * decides the outcome, not the button index passed to onClick. Action 0 dismisses the stored
 * dialog, sets the switch preference true and the negative preference false, then invokes the
 * callback with true. Any other action does the opposite and invokes it with false.
 */
package ui.results;

import app.search.config2.SearchPrefs;

import app.utils.CommonUtils;

import android.content.DialogInterface;

import miuix.appcompat.app.BaseAlertDialog;

import kotlin.jvm.functions.Function1;

public final class ButtonClickListener implements DialogInterface.OnClickListener {

    public final Function1 callback;
    /**
     * Set once per listener, so an accept button and a decline button each need their own
     * instance.
     */
    public final int action;

    public ButtonClickListener(final int action, final Function1 function1) {
        this.action = action;
        callback = function1;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) {
        switch (action) {
            case 0:
                // Dismisses the stored confirm dialog (CommonUtils.dialog), not the dialogInterface
                // passed in. A null dialog is skipped.
                final BaseAlertDialog currentDialog = CommonUtils.dialog;
                if (currentDialog != null) {
                    currentDialog.dismiss();
                }
                SearchPrefs.getPrefs()
                        .putBoolean("local_rag_permission_switch", true);
                SearchPrefs.getPrefs()
                        .putBoolean("local_rag_permission_negative", false);
                // Both preferences are written before the callback runs.
                callback.invoke(true);
                break;
            // Any non-zero action is treated as a decline.
            default:
                final BaseAlertDialog currentDialog2 = CommonUtils.dialog;
                if (currentDialog2 != null) {
                    currentDialog2.dismiss();
                }
                SearchPrefs.getPrefs()
                        .putBoolean("local_rag_permission_switch", false);
                SearchPrefs.getPrefs()
                        .putBoolean("local_rag_permission_negative", true);
                callback.invoke(false);
                break;
        }
    }
}
