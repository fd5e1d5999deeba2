/*
 * Turns rows from an ad query into SearchEntityLink results and feeds request-level data into the
 * shared VirtualRequest. A row whose ANR_-prefixed columns are all present carries request
 * attributes, not an ad, so it produces no link. Every other row becomes a link. It takes its rank
 * from the VirtualRequest and its index from this mapper's counter, and it is registered on the
 * request together with its ANA_-prefixed analytics columns. postProcess then keeps only the links
 * that the request allows. The counter is never reset, so a reused instance keeps numbering from
 * where it stopped.
 */
package io.branch.search.internal.rawsqlite.accum

import android.database.Cursor
import io.branch.search.internal.BranchSearchCore
import io.branch.search.internal.SearchEntityLink
import io.branch.search.internal.analytics.VirtualRequest
import io.branch.search.internal.rawsqlite.CursorMapper
import io.branch.search.internal.rawsqlite.PrefixedColumnMapper
import io.branch.search.internal.util.getFloatByColumn
import io.branch.search.internal.util.getLongByColumn
import io.branch.search.internal.util.getStringByColumn
import io.branch.search.internal.util.getStringOrNullByName

internal class AdRowMapper(
    private val virtualRequest: VirtualRequest
) : CursorMapper<SearchEntityLink, List<SearchEntityLink>> {

    companion object {
        private val TAG = AdRowMapper::class.simpleName!!
    }

    /**
     * Reads the ANA_-prefixed columns of an ad row, which are passed to the request as that
     * result's analytics.
     */
    private val analyticsReader = PrefixedColumnMapper("ANA_")
    /**
     * Reads the ANR_-prefixed columns, whose full presence marks a request-attribute row.
     */
    private val resultReader = PrefixedColumnMapper("ANR_")

    /**
     * Index handed to each mapped ad row, starting at 1 and incremented per row.
     */
    private var counter = 1

    override fun readRow(cur: Cursor): SearchEntityLink? {
        // Request-attribute rows return null rather than a link, and they consume neither a rank
        // nor an index.
        if (resultReader.isFullyPopulated(cur)) {
            val extras = resultReader.mapRow(cur)
            if (extras != null) {
                virtualRequest.addRequestAttributes(extras)
            } else {
                // A failed mapping is only logged with the request id; the row is still skipped.
                BranchSearchCore.getInstance()?.eventLogger?.recordFailure(
                    "$TAG.create",
                    "requestExtras = null",
                    mapOf("request_id" to virtualRequest.requestId)
                )
            }
            return null
        }

        // get data from cursor
        val entityId = cur.getStringByColumn("entity_id")
        val packageName = cur.getStringByColumn("package_name")
        val name = cur.getStringByColumn("name")
        // Optional text columns fall back to an empty string, while columns read with
        // getStringByColumn are expected to exist.
        val appName = cur.getStringOrNullByName("app_name") ?: ""
        val imageUrl = cur.getStringByColumn("image_url")
        val description = cur.getStringByColumn("description")
        val impressionLink = cur.getStringOrNullByName("impression_url") ?: ""
        val clickLink = cur.getStringOrNullByName("click_tracking_link") ?: ""
        val requestId = virtualRequest.requestId
        val adState = cur.getStringOrNullByName("ad_state")

        val averageRating = cur.getFloatByColumn("average_rating")
        val ratingsCount = cur.getLongByColumn("ratings_count")
        val downloadCount = cur.getStringByColumn("downloads_count")
        val storeSize = cur.getStringByColumn("app_size")

        val linking = cur.getStringByColumn("linking")

        // When the row gives no container or content type, the app store values are used.
        val containerType = cur.getStringOrNullByName("container_type") ?: "app_store_search"
        val contentType = cur.getStringOrNullByName("content_type") ?: "app_store"

        val rank = virtualRequest.nextRank()
        // The first ad row gets requestIndex 1 and leaves counter at 2, so the next ad row gets 2.
        val requestIndex = counter++

        // name="click_tracking_link"
        val clickResultLink =
            clickLink.replace("%7B%7Brequest_id%7D%7D", requestId)

        // The click link has its URL-encoded request_id placeholder replaced by the real request
        // id, and every link gets the fixed type app_store_app.
        val entityLink = SearchEntityLink(
            entityId,
            requestId,
            requestIndex,
            packageName,
            name,
            appName,
            adState,
            imageUrl,
            description,
            impressionLink,
            clickResultLink,
            containerType,
            contentType,
            averageRating,
            ratingsCount,
            downloadCount,
            storeSize,
            linking,
            rank,
            "app_store_app"
        )

        // The link is registered on the request before it is returned, so the request holds it
        // even if postProcess filters it out later.
        virtualRequest.addResult(entityLink, analyticsReader.mapRow(cur))

        return entityLink
    }

    /**
     * Filtering happens after all rows are read, so ranks and indices already handed out are not
     * renumbered.
     */
    override fun postProcess(
        queryResults: List<SearchEntityLink>
    ): List<SearchEntityLink> = queryResults.filter { it.isAllowedIn(virtualRequest) }.toList()
}
