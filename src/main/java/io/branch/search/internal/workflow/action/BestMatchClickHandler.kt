/*
 * Filters ad rows down to those whose linking passes validation and returns the kept rows in their
 * original order. A row is kept if its "validated_linking" flag is true; otherwise it is kept only
 * if validateLink accepts its "linking" string. Each rejected row is recorded as a removal on the
 * tracking session. When recordInvalid is set, rejected rows are also collected as InvalidLinks
 * and inserted into the current database.
 */
package io.branch.search.internal.workflow.action

import api.result.AdService
import io.branch.search.internal.sqlite.BranchSQLiteManager
import io.branch.search.internal.sqlite.InvalidLinks
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import search.result.TrackingSession
import search.suggest.RequestData

internal class BestMatchClickHandler(private val sqliteManager: BranchSQLiteManager,
                                     private val validateLink: (String) -> Boolean) : AdService {
    override suspend fun doValidateAds (ads: List<Map<String, Any?>>,
                                        recordInvalid: Boolean,
                                        requestData: RequestData?): Any = coroutineScope {
        val result = arrayListOf<Map<String, Any?>>()
        // Null when recordInvalid is false, which skips both collecting and the insert below.
        val invalidLinks = if (recordInvalid) arrayListOf<InvalidLinks>() else null
        for (ad in ads) {
            val linking = ad["linking"] as String
            val validated_linking = ad["validated_linking"] as Boolean
            // The flag short-circuits, so validateLink runs only for rows not already marked
            // validated.
            val ok = validated_linking || validateLink.invoke(linking)
            if (ok) {
                result.add(ad)
            } else {
                // Reached only for a rejected row, and requestData must then be a TrackingSession,
                // or the cast throws.
                val resultId = ad["resultId"] as Long
                (requestData as TrackingSession).recordRemoval(
                    id = resultId.toInt(),
                    cause = LINKING_VALIDATION_ERROR
                )
                if (invalidLinks != null) {
                    invalidLinks += InvalidLinks(
                        userId = ad["user_id"] as Long,
                        appStoreId = ad["app_store_id"] as String,
                        linking = ad["linking"] as String,
                        validationTimestamp = System.currentTimeMillis()
                    )
                }
            }
        }
        // Persist the failed links in the background.
        if (!invalidLinks.isNullOrEmpty()) {
            // This launch is a child of coroutineScope, so doValidateAds returns only after the
            // insert finishes; with no current database nothing is stored.
            launch {
                sqliteManager.getCurrentDatabase()?.invalidLinksDao?.insertAll(invalidLinks)
            }
        }
        return@coroutineScope result
    }

    companion object {
        private const val LINKING_VALIDATION_ERROR = "Ad failed linking validation."
    }
}
