package com.mi.appfinder.ui.globalsearch.privacy

import android.text.style.URLSpan
import android.view.View
import io.sentry.MixedUiHelper
import app.util7.SystemUiUtils

/**
 * Link span that opens its URL as a deep link, with the helper's secondary cast to a nullable
 * PrivacyGuideActivity as the context.
 */
class PrivacyGuideUiStyleUrlSpan(val activityRef: MixedUiHelper, url: String) : URLSpan(url) {
    override fun onClick(widget: View) {
        SystemUiUtils.openDeepLink(activityRef.secondary as PrivacyGuideActivity?, getURL())
    }
}
