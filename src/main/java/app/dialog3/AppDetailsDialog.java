/*
 * Bottom-anchored dialog with a cancel button, a settings button and a message line. onCreate
 * inflates the layout and binds the views. onClick either closes the dialog or opens the system
 * app-details settings screen for the host Activity's package before closing. The request code
 * 10001 is passed to startActivityForResult, so the result returns to the host Activity under that
 * code.
 */
package app.dialog3;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mi.ai.search.business.answers.AlteFenActivity;

public final class AppDetailsDialog extends ActivityDialog implements android.view.View.OnClickListener {
    public View cancelButton;
    public final String message;
    public final int requestCode;
    public View settingsButton;
    public TextView messageView;

    public AppDetailsDialog(AlteFenActivity activity, String message) {
        super(activity, 2132017165);
        this.message = message;
        this.requestCode = 10001;
    }

    @Override
    public final void onClick(View view) {
        Integer viewId;
        boolean isCancel = true;
        if (view != null) {
            viewId = Integer.valueOf(view.getId());
        } else {
            viewId = null;
        }
        // A null view yields a null id, which matches neither button; any id other than the two
        // button ids leaves the dialog open.
        if (viewId == null || viewId.intValue() != 2131427671) {
            isCancel = false;
        }
        if (isCancel) {
            // Goes through ActivityDialog.dismiss, which logs failures rather than throwing them.
            AppDetailsDialog.super.dismiss();
            return;
        }
        boolean isSettings = false;
        if (viewId != null && viewId.intValue() == 2131427668) {
            isSettings = true;
        }
        if (isSettings) {
            Activity activity = findActivity();
            // Without a hosting Activity the settings screen is not opened, but the dialog is
            // still dismissed.
            if (activity != null) {
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivityForResult(intent, this.requestCode);
            }
            AppDetailsDialog.super.dismiss();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        AppDetailsDialog.super.onCreate(bundle);
        setContentView(2131624215);
        Window window = getWindow();
        if (window != null) {
            // Full width, content height, anchored to the bottom edge with a 0.6 dim behind it;
            // all of this is skipped when the dialog has no window.
            window.getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
            window.getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setDimAmount(0.6f);
            window.setGravity(Gravity.BOTTOM);
        }
        this.cancelButton = findViewById(2131427671);
        this.settingsButton = findViewById(2131427668);
        this.messageView = (TextView) findViewById(2131428951);
        // Each view is optional: a missing one simply gets no listener or text.
        View view = this.cancelButton;
        if (view != null) {
            view.setOnClickListener(this);
        }
        view = this.settingsButton;
        if (view != null) {
            view.setOnClickListener(this);
        }
        TextView textView = this.messageView;
        if (textView != null) {
            textView.setText((CharSequence) this.message);
        }
    }
}
