/*
 * Click target inside the privacy text: shows the loading dialog on the PrivacyGuideActivity held
 * in holder.secondary, then posts the s_privacy_close_click event through SuggestionLoader.
 */
package app.privacy

import app.cache.base.PlainSearchEvent
import android.text.style.ClickableSpan
import android.view.View
import app.search.util.CommonUtils
import app.tracking.SuggestionLoader
import com.mi.appfinder.ui.globalsearch.privacy.PrivacyGuideActivity
import io.sentry.MixedUiHelper

/**
 * Same close flow as PrivacyDialogCloseSpan, but the activity comes from holder.secondary.
 */
class PrivacyCloseSpan(val holder: MixedUiHelper) : ClickableSpan() {

    override fun onClick(view: View) {
        CommonUtils.showLoadingDialog(this.holder.secondary as PrivacyGuideActivity, true)
        SuggestionLoader.updateOnMainThread(PlainSearchEvent("s_privacy_close_click"), false, false, 3)
    }
}
