/*
 * Dialog button handler with three behaviours chosen by type. Type 0 tells the hosting
 * ActivityHost that the privacy prompt was refused. Type 2 closes the dialog and cancels a Timer.
 * Any other type closes the dialog and opens the app's system details settings screen. A value of
 * the wrong class for its type makes the cast in onClick throw ClassCastException.
 */
package app.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.activity.ActivityHost;
import app.async.DispatchFunction;
import app.search.settings.PrivacySettingsFragment;
import app.search.ui.UiController;


import java.util.Timer;

/**
 * Dialog click handler whose type picks the action and fixes what value must hold: 0 a
 * UiController, 2 a Timer, any other a Context.
 */
public final class MultiClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final Object value;

    /**
     * Fixes type 0; the DispatchFunction argument is not kept.
     */
    public MultiClickListener(DispatchFunction dispatchFunction, UiController uiController) {
        this.type = 0;
        this.value = uiController;
    }

    public MultiClickListener(Object value, int type) {
        this.type = type;
        this.value = value;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        Object value = this.value;
        switch (type) {
            case 0:
                ((ActivityHost) ((UiController) value).getThemeWrapper()).onPrivacyResult(false);
                return;
            case 2:
                {
                    int none = PrivacySettingsFragment.NONE;
                    // Dismiss failures are only printed, so the timer is cancelled even when
                    // dismissing throws.
                    try {
                        dialogInterface.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ((Timer) value).cancel();
                    return;
                }
            default:
                {
                    // Opens the system settings page of this app.
                    dialogInterface.dismiss();
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    Context context = (Context) value;
                    intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                    // The result comes back with request code 10001. A Context that is neither an
                    // Activity nor an ActivityHost gets no settings screen, only the dismissal.
                    if (context instanceof Activity) {
                        ((Activity) context).startActivityForResult(intent, 10001);
                    } else if (context instanceof ActivityHost) {
                        ((ActivityHost) context).startActivityForResult(intent, 10001);
                    }
                    return;
                }
        }
    }
}
