package app.report

import android.net.Uri
import network.RetrofitHelper

/**
 * The privacy consent report: the notice style the user agreed under, the advertising id, the
 * agreement time and whether consent was revoked, sent as the query of [url] on the app server
 * (RetrofitHelper's configured base).
 */
class ReportEvent(
    val notificationStyle: String,
    val gaid: String?,
    val agreedTimestamp: Long,
    val revoked: Boolean
) {
    val url: String
        get() = Uri.parse(RetrofitHelper.baseUrl.ifEmpty { "https://localhost/" } + "privacy/report").buildUpon()
            .appendQueryParameter("style", notificationStyle)
            .appendQueryParameter("gaid", gaid.orEmpty())
            .appendQueryParameter("agree_time", agreedTimestamp.toString())
            .appendQueryParameter("revoke", revoked.toString())
            .build().toString()
}
