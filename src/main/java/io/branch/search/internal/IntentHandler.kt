package io.branch.search.internal

import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.os.UserHandle
import io.branch.search.internal.cache.IntentWrap

/**
 * How the library reaches the host app's activities when it opens a result: it resolves intents,
 * launches them, and checks which packages the app can see.
 */
internal interface IntentHandler {
    fun getCachedEntries(context: Context, intent: IntentWrap, userId: Int): List<ResolveInfo>

    fun launchIntent(context: Context, intent: Intent)

    /**
     * True when results are only reported, not opened.
     */
    fun getOnlyDoReporting(): Boolean

    fun isPackageVisible(context: Context, packageName: String, user: UserHandle): Boolean
}
