/*
 * Bottom-anchored dialog with two buttons. Cancel just closes it. The settings button opens the
 * system's app-details screen for this package and then closes it. Both listeners are attached in
 * onCreate, so clicks are handled only after the layout is set.
 */
package com.mi.ai.search.business.answers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.dialog3.ActivityDialog;

public final class PermissionGuideDialog extends ActivityDialog implements View.OnClickListener {
    public View cancelButton;
    public View settingsButton;

    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131624213);
        // When the window exists, it spans the full width, wraps its content height, dims what
        // lies behind by 0.6 and sits at the bottom. The width and height are written straight
        // into the attributes object that the window returns.
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(17170445);
            window.getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
            window.getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setDimAmount(0.6f);
            window.setGravity(Gravity.BOTTOM);
        }
        this.cancelButton = findViewById(2131427680);
        this.settingsButton = findViewById(2131427683);
        TextView textView = (TextView) findViewById(2131427941);
        View view = this.cancelButton;
        // A button missing from the layout is null and simply gets no listener.
        if (view != null) {
            view.setOnClickListener(this);
        }
        View view2 = this.settingsButton;
        if (view2 != null) {
            view2.setOnClickListener(this);
        }
    }

    public final void onClick(View view) {
        Integer num;
        // A null view yields a null id, which matches neither button, so nothing happens.
        if (view != null) {
            num = Integer.valueOf(view.getId());
        } else {
            num = null;
        }
        if (num != null && num.intValue() == 2131427680) {
            dismiss();
        } else if (num != null && num.intValue() == 2131427683) {
            // Without an activity the settings page is not opened, but the dialog is still
            // dismissed. Any result comes back to that activity under request code 10001.
            Activity activity = findActivity();
            if (activity != null) {
                // Open this app's system settings page
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", activity.getPackageName(), (String) null));
                activity.startActivityForResult(intent, 10001);
            }
            dismiss();
        }
    }

    public PermissionGuideDialog(Context context, int i) {
        super(context, i);
    }
}
