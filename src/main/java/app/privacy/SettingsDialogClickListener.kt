/*
 * Drives a two-step close flow. The first click, mode 0, drops any dialog held in
 * AppSearchUtils.dialog and builds a confirmation AlertDialog from a layout with two buttons. It
 * then shows that dialog and reports a first-step event. The dialog's confirm button carries a new
 * listener in mode 1, which dismisses the dialog and writes a pull-down gesture setting. After
 * that it sends the task to the back and finishes the activity's affinity, with a
 * launcher-settings fallback if anything throws. privacyFlow picks whether the privacy or settings
 * event names are reported.
 */
package app.privacy

import app.cache.base.PlainSearchEvent
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import app.finder.startup.AppContext
import logging.Logger
import app.search.util.AppSearchUtils
import app.tracking.SuggestionLoader
import ui.helper.ViewHelper
import miuix.appcompat.app.AlertDialogBuilder

class SettingsDialogClickListener : View.OnClickListener {
    val switchMode: Int
    val context: Context
    /**
     * True selects the s_privacy_* event names, and false selects the s_set_* names. It is passed
     * on unchanged to the mode-1 listener.
     */
    val privacyFlow: Boolean

    constructor(switchMode: Int, context: Context, privacyFlow: Boolean) {
        this.switchMode = switchMode
        this.context = context
        this.privacyFlow = privacyFlow
    }

    override fun onClick(view: View?) {
        when (this.switchMode) {
            0 -> {
                // The earlier dialog is dismissed and its shared reference cleared first, so only
                // the new confirmation dialog stays held in AppSearchUtils.
                val closeDialog = AppSearchUtils.dialog
                closeDialog?.dismiss()
                AppSearchUtils.dialog = null
                val context = this.context
                if (AppSearchUtils.alertDialog != null) {
                    AppSearchUtils.alertDialog = null
                }
                val existingDialog = AppSearchUtils.alertDialog
                if (existingDialog == null) {
                    val inflate = LayoutInflater.from(context).inflate(2131624031, null)
                    val builder = AlertDialogBuilder(context)
                    builder.s(context.getString(2131951994))
                    builder.u(inflate)
                    AppSearchUtils.alertDialog = builder.a()
                    val dismissButton = inflate.findViewById<Button>(2131427670)
                    ViewHelper.applyRipple(dismissButton)
                    // The cancel button gets DismissDialogClickListener(1). The confirm button
                    // gets this class in mode 1 with the same context, so the second click runs
                    // the else branch below.
                    dismissButton.setOnClickListener(DismissDialogClickListener(1))
                    val confirmButton = inflate.findViewById<Button>(2131427672)
                    ViewHelper.applyRipple(confirmButton)
                    confirmButton.setOnClickListener(SettingsDialogClickListener(1, context, this.privacyFlow))
                }
                val dialog = AppSearchUtils.alertDialog
                if (dialog != null) {
                    dialog.show()
                }
                if (privacyFlow) {
                    SuggestionLoader.updateOnMainThread(PlainSearchEvent("s_privacy_1close_click"), false, false, 3)
                } else {
                    SuggestionLoader.updateOnMainThread(PlainSearchEvent("s_set_1close_click"), false, false, 3)
                }
            }
            else -> {
                val context = this.context
                // The shared dialog is dismissed and cleared before any setting is written, so a
                // failure below leaves no dialog held in AppSearchUtils.
                val dialog = AppSearchUtils.alertDialog
                dialog?.dismiss()
                AppSearchUtils.alertDialog = null
                try {
                    val appContext: Context? = AppContext.application
                    if (appContext != null) {
                        // The key is built by formatting launcher_pulldown_gesture into the
                        // preferences prefix, and its value is set to notification_bar. The write
                        // needs a non-null application context, and a failing write throws into
                        // the fallback.
                        Logger.i("PullDownSetting", "putSystemString Result: " + Settings.System.putString(appContext.contentResolver, String.format("com.miui.home.preferences.%s", "launcher_pulldown_gesture"), "notification_bar"))
                    }
                    // context must be an Activity. The task is moved to the back before
                    // finishAffinity closes this activity and the ones below it in the task that
                    // share its affinity.
                    val activity = context as Activity
                    activity.moveTaskToBack(true)
                    activity.finishAffinity()
                } catch (e: Exception) {
                    // Fallback path: it opens the com.miui.home.Setting action in a fresh, cleared
                    // task, closes this task's activities and reports s_close_fail.
                    val activity = context as Activity
                    val intent = Intent("com.miui.home.Setting")
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    activity.startActivity(intent)
                    activity.finishAffinity()
                    SuggestionLoader.updateOnMainThread(PlainSearchEvent("s_close_fail"), false, false, 3)
                }
                // The second-step event is reported after both the normal path and the fallback
                // path.
                if (privacyFlow) {
                    SuggestionLoader.updateOnMainThread(PlainSearchEvent("s_privacy_2close_click"), false, false, 3)
                } else {
                    SuggestionLoader.updateOnMainThread(PlainSearchEvent("s_set_2close_click"), false, false, 3)
                }
            }
        }
    }
}
