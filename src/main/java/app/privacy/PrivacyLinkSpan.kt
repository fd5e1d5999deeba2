package app.privacy

import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import app.util7.SystemUiUtils
import com.mi.appfinder.ui.globalsearch.privacy.PrivacyGuideActivity
import io.sentry.MixedUiHelper

/**
 * Replaces URLSpan's default click. The URL is opened through openDeepLink from the guide
 * activity.
 */
class PrivacyLinkSpan(val holder: MixedUiHelper, val urlSpan: URLSpan) : ClickableSpan() {

    override fun onClick(view: View) {
        SystemUiUtils.openDeepLink(this.holder.secondary as PrivacyGuideActivity, this.urlSpan.url)
    }
}
