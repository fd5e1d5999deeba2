package com.mi.appfinder.ui.globalsearch.privacy

import android.text.style.URLSpan
import android.view.View
import io.sentry.F0_2
import app.util7.SystemUiUtils

class PrivacyGuideUiStyleUrlSpan(val activityRef: F0_2, url: String) : URLSpan(url) {
    override fun onClick(widget: View) {
        // A null passes the nullable cast; a non-activity object throws.
        SystemUiUtils.openDeepLink(activityRef.i as PrivacyGuideActivity?, getURL())
    }
}
