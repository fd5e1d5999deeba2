package app.privacy

import android.text.style.ClickableSpan
import android.view.View
import app.cache.base.PrivacyCloseClickEvent
import app.search.util.CommonUtils
import app.tracking.SuggestionLoader
import com.mi.appfinder.ui.globalsearch.privacy.PrivacyGuideActivity
import io.sentry.F0_2

/**
 * Same close flow as PrivacyDialogCloseSpan, but the activity comes from holder.i.
 */
class PrivacyCloseSpan(val holder: F0_2) : ClickableSpan() {

    override fun onClick(view: View) {
        CommonUtils.showLoadingDialog(this.holder.i as PrivacyGuideActivity, true)
        SuggestionLoader.updateOnMainThread(PrivacyCloseClickEvent("s_privacy_close_click"), false, false, 3)
    }
}
