package miuix.appcompat.app;

import android.content.Context;

/**
 * Stand-in for the miuix AlertDialog, which no registry serves: androidx's AlertDialog, built by
 * AlertDialogBuilder.
 */
public class BaseAlertDialog extends androidx.appcompat.app.AlertDialog {

    public BaseAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
