/*
 * Bottom-anchored dialog showing a message and two buttons: cancel closes it, and settings opens
 * the system app-details screen for the hosting activity's package before closing. onCreate must
 * run, through show, before clicks work, because it looks up the views and registers this as their
 * listener. show and dismiss log instead of throwing when the activity is dead or the framework
 * fails. findActivity supplies the activity that both show and onClick rely on.
 */
package app.permission3;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import logging.Logger;

public final class PermissionDialog extends Dialog implements View.OnClickListener {
    public View cancelButton;
    public View settingsButton;
    public final String message;
    public TextView messageView;
    /**
     * Fixed to 10001 in the constructor and used as the startActivityForResult request code.
     */
    public final int requestCode;

    public PermissionDialog(FragmentActivity ownerActivity, String message) {
        super(ownerActivity, 2132017771);
        this.message = message;
        this.requestCode = 10001;
    }

    // Unwraps the dialog's context until an Activity is found.
    public final Activity findActivity() {
        Context context = getContext();
        Activity activity = null;
        // Walks through ContextWrapper base contexts; a context that is neither an Activity nor a
        // wrapper, or a null base, ends the loop with null.
        while (activity == null && context != null) {
            if (context instanceof Activity) {
                activity = (Activity) context;
                continue;
            }
            if (context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
                continue;
            }
            context = null;
        }
        return activity;
    }

    @Override
    public final void dismiss() {
        try {
            // Any Exception from the framework dismiss is logged and swallowed, so callers never
            // see it.
            super.dismiss();
        } catch (Exception e) {
            Logger.logError("x8.a", e);
        }
    }

    @Override
    public final void onClick(View view) {
        Integer valueOf;
        if (view != null) {
            valueOf = Integer.valueOf(view.getId());
        } else {
            valueOf = null;
        }
        // A null view, or an id other than the two buttons' ids, does nothing.
        if (valueOf != null && valueOf.intValue() == 2131427671) {
            dismiss();
            return;
        }
        if (valueOf != null && valueOf.intValue() == 2131427668) {
            Activity activity = findActivity();
            if (activity != null) {
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivityForResult(intent, this.requestCode);
            }
            // Runs even when no activity was found, so the dialog still closes.
            dismiss();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131624035);
        Window window = getWindow();
        if (window != null) {
            // Full screen width, height fitted to content, 60% dim behind, anchored to the bottom
            // edge.
            window.getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
            window.getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setDimAmount(0.6f);
            window.setGravity(Gravity.BOTTOM);
        }
        this.cancelButton = findViewById(2131427671);
        this.settingsButton = findViewById(2131427668);
        this.messageView = (TextView) findViewById(2131428951);
        // Each view may be missing from the layout; null ones are skipped rather than wired.
        View view = this.cancelButton;
        if (view != null) {
            view.setOnClickListener(this);
        }
        View view2 = this.settingsButton;
        if (view2 != null) {
            view2.setOnClickListener(this);
        }
        TextView textView = this.messageView;
        if (textView != null) {
            textView.setText(this.message);
        }
    }

    @Override
    public final void show() {
        Activity activity = findActivity();
        // Showing on a finishing or destroyed activity is refused and logged instead.
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            try {
                super.show();
                return;
            } catch (Exception e) {
                Logger.logError("x8.a", e);
                return;
            }
        }
        Log.e("x8.a", "Dialog show(), activity is null or not alive");
    }
}
