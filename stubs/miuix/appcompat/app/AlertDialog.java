package miuix.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Stand-in for the miuix AlertDialog under its public name, which no registry serves: the BaseAlertDialog
 * dialog (androidx's AlertDialog), with a Builder that is AlertDialogBuilder under its public method
 * names.
 */
public class AlertDialog extends BaseAlertDialog {

    public AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder extends AlertDialogBuilder {
        public Builder(Context context) {
            super(context);
        }

        public Builder(Context context, int themeResId) {
            super(context, themeResId);
        }

        public Builder setTitle(int titleId) {
            r(titleId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            s(title);
            return this;
        }

        public Builder setView(View view) {
            u(view);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            c(cancelable);
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            n(textId, listener);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            o(text, listener);
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            j(textId, listener);
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            l(listener);
            return this;
        }

        /** miuix look options with no counterpart in androidx's dialog; nothing changes. */
        @Override
        public Builder e() {
            return this;
        }

        public Builder t() {
            return this;
        }

        /** Creates the dialog; it is not shown yet. */
        public AlertDialog create() {
            return (AlertDialog) a();
        }

        @Override
        protected BaseAlertDialog newDialog(Context context, int themeResId) {
            return new AlertDialog(context, themeResId);
        }
    }
}
