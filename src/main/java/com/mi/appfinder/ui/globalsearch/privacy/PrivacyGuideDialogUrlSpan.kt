/*
 * Link span that opens its URL as a deep link, using the context of the UiController theme wrapper
 * cast to ActivityHost. It throws if UiController.instance is null.
 */
package com.mi.appfinder.ui.globalsearch.privacy

import app.activity.ActivityHost
import android.text.style.URLSpan
import android.view.View
import app.search.ui.UiController
import app.util7.SystemUiUtils

class PrivacyGuideDialogUrlSpan(url: String) : URLSpan(url) {
    override fun onClick(widget: View) {
        SystemUiUtils.openDeepLink((UiController.instance!!.themeWrapper as ActivityHost).context, getURL())
    }
}
