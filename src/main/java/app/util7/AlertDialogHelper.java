/*
 * Keeps at most one alert dialog on screen. showDialog dismisses any dialog it showed before,
 * swaps a non-Activity context for the overlay host's context, builds the new dialog with the
 * miuix builder, stores it and shows it. onHideOverlay is an EventBus subscriber delivered on the
 * main thread. When a HideOverlayEvent arrives, it dismisses the stored dialog, so the dialog goes
 * away together with the overlay.
 */
package app.util7;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import java.util.Objects;

import miuix.appcompat.app.AlertDialogBuilder;
import miuix.appcompat.app.BaseAlertDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.activity.ActivityHost;
import app.event.HideOverlayEvent;
import app.overlay.OverlayManager;
import app.search.ui.UiController;

public final class AlertDialogHelper {

    public BaseAlertDialog dialog;

    public void showDialog(Context context, String title, String message, String positiveText, DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener) {
        BaseAlertDialog previous = dialog;
        // Dismissing the old dialog first keeps a second call from stacking dialogs.
        if (previous != null) {
            previous.dismiss();
        }
        // A dialog window needs an Activity context; with an application context, showing it
        // fails. The overlay's host context is used instead.
        if (!(context instanceof Activity)) {
            UiController controller = (UiController) OverlayManager.getInstance().uiController;
            // If the overlay has no UI controller, this throws NullPointerException before any
            // dialog is built.
            Objects.requireNonNull(controller);
            context = ((ActivityHost) controller.themeWrapper).getContext();
        }
        // A specific theme resource is passed only on API 34 and above; older versions pass 0.
        AlertDialogBuilder builder = new AlertDialogBuilder(context, Build.VERSION.SDK_INT >= 34 ? 2132018034 : 0);
        builder.s(title);
        builder.c(true);
        builder.h(message);
        builder.o(positiveText, positiveListener);
        builder.k(negativeText, negativeListener);
        builder.e();
        BaseAlertDialog newDialog = builder.a();
        // The dialog is stored before it is shown so that the next showDialog call or a hide event
        // can dismiss it.
        dialog = newDialog;
        newDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideOverlay(HideOverlayEvent event) {
        if (dialog != null) {
            // getClass only dereferences the event, so a null event throws NullPointerException
            // here.
            event.getClass();
            dialog.dismiss();
        }
    }
}
