package miuix.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Stand-in for the miuix AlertDialog builder, which no registry serves: collects the title,
 * message, custom view, buttons and cancelability, and a() creates the dialog with them.
 */
public class AlertDialogBuilder {
    private final Context context;
    private final int themeResId;
    private CharSequence title;
    private CharSequence message;
    private View view;
    private CharSequence positiveText;
    private DialogInterface.OnClickListener positiveListener;
    private CharSequence negativeText;
    private DialogInterface.OnClickListener negativeListener;
    private boolean cancelable = true;
    private DialogInterface.OnDismissListener dismissListener;

    public AlertDialogBuilder(Context context) {
        this(context, 0);
    }

    public AlertDialogBuilder(Context context, int themeResId) {
        this.context = context;
        this.themeResId = themeResId;
    }

    /** Title from a string resource. */
    public AlertDialogBuilder r(int titleId) {
        return s(context.getText(titleId));
    }

    public AlertDialogBuilder s(CharSequence title) {
        this.title = title;
        return this;
    }

    /** Message from a string resource. */
    public AlertDialogBuilder g(int messageId) {
        return h(context.getText(messageId));
    }

    public AlertDialogBuilder h(CharSequence message) {
        this.message = message;
        return this;
    }

    /** Positive button from a string resource. */
    public AlertDialogBuilder n(int textId, DialogInterface.OnClickListener listener) {
        return o(context.getText(textId), listener);
    }

    public AlertDialogBuilder o(CharSequence text, DialogInterface.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    /** Negative button from a string resource. */
    public AlertDialogBuilder j(int textId, DialogInterface.OnClickListener listener) {
        return k(context.getText(textId), listener);
    }

    public AlertDialogBuilder k(CharSequence text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    public AlertDialogBuilder c(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /** Told when the dialog is dismissed. */
    public AlertDialogBuilder l(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    /** A miuix look option with no counterpart in androidx's dialog; nothing changes. */
    public AlertDialogBuilder e() {
        return this;
    }

    /** A custom content view. */
    public AlertDialogBuilder u(View view) {
        this.view = view;
        return this;
    }

    /** Creates the dialog; it is not shown yet. */
    public BaseAlertDialog a() {
        BaseAlertDialog dialog = newDialog(context, themeResId);
        if (title != null) {
            dialog.setTitle(title);
        }
        if (message != null) {
            dialog.setMessage(message);
        }
        if (view != null) {
            dialog.setView(view);
        }
        dialog.setOnDismissListener(dismissListener);
        if (positiveText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
        }
        if (negativeText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
        }
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /** The dialog a() fills; AlertDialog.Builder makes its own type. */
    protected BaseAlertDialog newDialog(Context context, int themeResId) {
        return new BaseAlertDialog(context, themeResId);
    }
}
