/*
 * Defines one sealed route per content-provider request kind, each pairing a provider segment with
 * a path equal to its type key. On the sending side, toParams turns a request into query-parameter
 * pairs. On the serving side, each route's parse function rebuilds a request object from a Uri's
 * query parameters and throws when the required query is absent. The answer comes back as bytes in
 * a Cursor row, which fromBytes unparcels into the route's result type, and toErrorCursor builds
 * the failure form of that cursor.
 */
package io.branch.search.internal.multiprocess

import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Parcelable
import analytics.bridge.AppStoreRequest
import analytics.bridge.AutoSuggestRequest as AutoSuggestQuery
import bridge.GroupDataRequest
import analytics.bridge.Subscribable
import analytics.bridge.SearchRequest
import analytics.bridge.ZeroStateRequest
import io.branch.search.doctor.DoctorSummary
import io.branch.search.internal.AutoSuggestRequest
import io.branch.search.internal.BranchAppStoreRequest
import io.branch.search.internal.BranchSdkDoctorRequest
import io.branch.search.internal.RequestResult
import io.branch.search.internal.SearchParams
import io.branch.search.internal.SuggestionLimits
import io.branch.search.ui.BranchContainer

/**
 * Routes available through the SDK content provider.
 *
 * Each route knows how to carry request parameters to a [Uri], and how to parse them back.
 *
 * It also knows how to read its result back from the bytes stored in a [Cursor] row.
 */
sealed class ProviderRoute<Req> : Route {
    /**
     * GroupsRoute and GroupDataRoute both use "groups", so the segment alone does not tell those
     * two apart, while their paths differ.
     */
    abstract val segment: String
    /**
     * Values are nullable, and several routes send a "u" key with a null value.
     */
    abstract fun toParams(request: Req): Array<Pair<String, String?>>
    /**
     * Each route casts the unparcelled object to its own result type, so bytes holding another
     * type fail with ClassCastException.
     */
    abstract fun fromBytes(bytes: ByteArray): Parcelable

    object ZeroStateRoute : ProviderRoute<ZeroStateRequest>() {
        const val typeKey = "ZERO_STATE"
        override val segment = "zero_state"
        override val path: String get() = typeKey
        private const val u = "u"
        private const val SA_SIZE = "SA_SIZE"
        private const val SA_ROWS = "SA_ROWS"
        private const val SL_SIZE = "SL_SIZE"
        private const val SL_ROWS = "SL_ROWS"

        /**
         * A missing row or size parameter falls back to 0, and a missing "u" gives a null
         * timestamp. A present but non-numeric value throws NumberFormatException from toInt or
         * toLong.
         */
        fun parseState(uri: Uri): SuggestionLimits {
            val updateTs = getQueryParam(uri, u)?.toLong()

            val suggestedAppsRows = getQueryParam(uri, SA_ROWS)?.toInt() ?: 0
            val suggestedAppsSize = getQueryParam(uri, SA_SIZE)?.toInt() ?: 0
            val suggestedLinksRows = getQueryParam(uri, SL_ROWS)?.toInt() ?: 0
            val suggestedLinksSize = getQueryParam(uri, SL_SIZE)?.toInt() ?: 0

            return SuggestionLimits.create(
                updateTs,
                suggestedAppsRows, suggestedAppsSize,
                suggestedLinksRows, suggestedLinksSize
            )
        }

        /**
         * Row counts are fixed per section, 2 for suggested apps and 4 for suggested links, and
         * sizes come from each params' length. For example, suggestedAppsParams of length 5 with
         * null suggestedLinksParams yields SA_ROWS=2, SA_SIZE=5, SL_ROWS=0, SL_SIZE=0. The pairs
         * are gathered in a set before mapQueryParams, so identical pairs collapse to one.
         */
        override fun toParams(request: ZeroStateRequest)
        = request.run {
            setOf(
                u to null,
                SA_ROWS to (if (suggestedAppsParams != null) 2 else 0).toString(),
                SA_SIZE to (suggestedAppsParams?.length ?: 0).toString(),
                SL_ROWS to (if (suggestedLinksParams != null) 4 else 0).toString(),
                SL_SIZE to (suggestedLinksParams?.length ?: 0).toString()
            ).mapQueryParams()
        }

        override fun fromBytes(bytes: ByteArray): BranchContainer {
            return bytes.toParcelable(BranchContainer::class) as BranchContainer
        }
    }

    object GroupsRoute : ProviderRoute<Subscribable>() {
        const val typeKey = "GROUPS"
        override val segment = "groups"
        override val path: String get() = typeKey

        override fun toParams(request: Subscribable): Array<Pair<String, String?>> = TODO()

        override fun fromBytes(bytes: ByteArray): BranchContainer {
            return bytes.toParcelable(BranchContainer::class) as BranchContainer
        }
    }

    object GroupDataRoute : ProviderRoute<GroupDataRequest>() {
        const val typeKey = "GROUPDATA"
        override val segment = "groups"
        override val path: String get() = typeKey

        /**
         * Sends a fixed row count of 4 and skip_cache false, and ids goes through toString, so its
         * text form depends on the type of ids.
         */
        override fun toParams(request: GroupDataRequest)
            = request.run {
                setOf(
                        "u" to null,
                        "r" to 4.toString(),
                        "ids" to ids.toString(),
                        "skip_cache" to false.toString())
                        .mapQueryParams()
        }

        override fun fromBytes(bytes: ByteArray): BranchContainer {
            return bytes.toParcelable(BranchContainer::class) as BranchContainer
        }
    }

    object AutosuggestRoute : ProviderRoute<AutoSuggestQuery>() {
        const val typeKey = "AUTOSUGGEST"
        override val segment = "autosuggest"
        override val path: String get() = typeKey
        private const val q = "q"

        /**
         * A missing q throws IllegalArgumentException instead of producing a request.
         */
        internal fun parseQuery(uri: Uri) = getQueryParam(uri, q)
            ?.let { AutoSuggestRequest.ofQuery(it) }
            ?: throw IllegalArgumentException("Empty query String!")

        /**
         * The query text goes out under the same "q" key that parseQuery reads back.
         */
        override fun toParams(request: AutoSuggestQuery)
        = setOf(q to request.autoSuggestQuery).mapQueryParams()

        override fun fromBytes(bytes: ByteArray): BranchContainer
        = bytes.toParcelable(BranchContainer::class) as BranchContainer
    }

    object AppStoreRoute : ProviderRoute<AppStoreRequest>() {
        const val typeKey = "APPSTORE"
        override val segment = "appstore"
        override val path: String get() = typeKey
        private const val q = "q"

        internal fun parseQuery(uri: Uri) = getQueryParam(uri, q)
                ?.let { BranchAppStoreRequest.create(it) }
                ?: throw IllegalArgumentException("Empty query String!")

        override fun toParams(request: AppStoreRequest)
        = setOf(q to request.appStoreQuery).mapQueryParams()

        override fun fromBytes(bytes: ByteArray): BranchContainer {
            return bytes.toParcelable(BranchContainer::class) as BranchContainer
        }
    }

    /**
     * Typed on Any? so that any request object, or null, can be passed to toParams.
     */
    object DoctorRoute : ProviderRoute<Any?>() {
        const val typeKey = "DOCTOR"
        override val segment = "doctor"
        override val path: String get() = typeKey

        /**
         * The doctor request carries no parameters, so the uri is ignored and toParams sends an
         * empty array, whichever request it is given (the SDK doctor's BranchSdkDoctorRequest or
         * the client's doctor request).
         */
        internal fun parseDoctorRequest(@Suppress("UNUSED_PARAMETER") uri: Uri) = BranchSdkDoctorRequest()
        override fun toParams(request: Any?): Array<Pair<String, String?>> = emptyArray()

        /**
         * Unlike the other routes, the result read back is a DoctorSummary rather than a
         * BranchContainer.
         */
        override fun fromBytes(bytes: ByteArray) = bytes.toParcelable(DoctorSummary::class) as DoctorSummary
    }

    object CompositeSearchRoute : ProviderRoute<SearchRequest>() {
        const val typeKey = "COMPOSITE_SEARCH"
        override val segment =
            "app"
        override val path: String get() = typeKey

        private const val q = "q"

        /**
         * Same rule as the other parsers: without q the call throws IllegalArgumentException.
         */
        fun parseRequest(uri: Uri) = getQueryParam(uri, q)
            ?.let { SearchParams.ofQuery(it) }
            ?: throw IllegalArgumentException("Empty query String!")

        override fun toParams(request: SearchRequest)
        = setOf(q to request.query).mapQueryParams()

        override fun fromBytes(bytes: ByteArray): BranchContainer {
            return bytes.toParcelable(BranchContainer::class) as BranchContainer
        }
    }

    companion object {
        /**
         * Builds a cursor with the single column "error" and one row: the bytes of the
         * RequestResult made from the throwable.
         */
        fun toErrorCursor(exception: Throwable): Cursor = MatrixCursor(arrayOf("error")).also { cursor ->
            val result = RequestResult.fromThrowable(exception)
            val cursorRow = arrayOf(result.asBytes)
            cursor.addRow(cursorRow)
        }
    }
}
