/*
 * Base dialog tied to the Activity behind its context. show() runs only while that Activity exists
 * and is neither finishing nor destroyed. Both show() and dismiss() log platform exceptions
 * instead of letting them propagate, and subclasses use findActivity() for work that needs the
 * Activity itself.
 */
package app.dialog3;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import logging.Logger;

public abstract class ActivityDialog extends Dialog {
    public ActivityDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    // Unwraps ContextWrappers until the hosting Activity is found, or returns null
    public final Activity findActivity() {
        Context context = getContext();
        Activity activity = null;
        // The loop stops at the first Activity, or when a context that is not a ContextWrapper
        // ends the chain; for example, a theme wrapper around an Activity is unwrapped once.
        while (activity == null && context != null) {
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else {
                if (context instanceof ContextWrapper) {
                    context = ((ContextWrapper) context).getBaseContext();
                } else {
                    context = null;
                }
            }
        }
        return activity;
    }

    @Override
    public void show() {
        Activity findActivity = findActivity();
        if (findActivity == null || findActivity.isDestroyed() || findActivity.isFinishing()) {
            Log.e("w6.a", "Dialog show(), activity is null or not alive");
            return;
        }
        try {
            super.show();
        } catch (Exception e) {
            Logger.logException("w6.a", e);
        }
    }

    @Override
    public final void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            Logger.logException("w6.a", e);
        }
    }
}
