package app.privacy

import app.cache.base.PlainSearchEvent
import android.text.style.ClickableSpan
import android.view.View
import app.search.ui.UiController
import app.search.util.CommonUtils
import app.tracking.SuggestionLoader
import app.activity.ActivityHost

/**
 * If the theme wrapper is not an ActivityHost, the cast throws. When it is, the loading dialog
 * shows and the close click is reported.
 */
class PrivacyDialogCloseSpan : ClickableSpan() {

    override fun onClick(view: View) {
        val activityHost = UiController.instance!!.themeWrapper as ActivityHost
        CommonUtils.showLoadingDialog(activityHost.context, true)
        SuggestionLoader.updateOnMainThread(PlainSearchEvent("s_privacy_close_click"), false, false, 3)
    }
}
