/*
 * Implements many small callback and factory interfaces on one class, with the int mode choosing
 * which flag reader resolveFlag uses. The popup-placement methods all work on one shared
 * PositionState. measureContent writes contentHeight, contentWidth, popupWidth and popupHeight.
 * needsScroll compares contentHeight with limits. present and computeHorizontalOffset then read
 * the popup size, return a top or left coordinate and may shrink that size in place. The other
 * overrides build objects (a map, media data sources, a Glide RequestManager, an ObjectBox cursor)
 * or send one binder call, and the companion holds unrelated static helpers.
 */
package app.layout

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import android.os.Parcel
import android.os.Parcelable
import android.view.Gravity
import android.view.WindowManager
import app.config2.DensityUtil
import app.appset.AppSetClient
import app.appset.AppSetInfoCallback
import app.appset.AppSetParcels
import app.appset.AppSetServiceProxy
import app.appset.SearchSuggestionRepository
import app.callback.DropExceptionHandler
import app.callback.ErrorCallback
import app.callback.TypefaceAdapter
import app.callback.TypefaceCaches
import app.callback.VerificationCode
import app.capture.UseCaseType
import app.coroutines.CoroutineLauncher
import kotlinx.coroutines.SupervisorJob
import app.coroutines.context.ContextKey
import kotlin.coroutines.EmptyCoroutineContext
import app.dispatch2.AlteFenViewModel
import app.dispatch2.AppConfig
import app.dispatch2.UseCase
import app.flags.FlagSupplier
import app.gms.BaseServiceClient
import okhttp3.Response
import app.js.engine.RemoteConsumer
import logging.Logger
import app.media.ActionDefaults
import app.media.ByteBufferMediaDataSource
import app.popup.PositionState
import app.popup.PositionStrategy
import app.search.config.BatchPlayerState
import app.search7.SettingType
import app.sharing.StreamSharingUseCase
import app.storage.BoxCursorFactory
import com.google.android.gms.tasks.TaskCompletionSource
import appsettings.AppSettings
import app.video.VideoUseCases
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.manager.Lifecycle
import com.bumptech.glide.manager.RequestManagerRetriever
import com.bumptech.glide.manager.RequestManagerTreeNode
import com.google.android.gms.appset.zza
import com.google.android.gms.internal.measurement.I3_2
import com.google.android.gms.internal.measurement.K3_2
import com.google.android.gms.internal.measurement.L2_2
import com.google.android.gms.internal.measurement.N2_2
import com.google.android.gms.internal.measurement.N3_2
import com.google.android.gms.internal.measurement.P3_2
import com.google.android.gms.internal.measurement.S2
import com.google.android.gms.internal.measurement.U2_2
import com.google.android.gms.internal.measurement.a4_2
import com.google.android.gms.internal.measurement.c4_2
import com.google.gson.internal.ObjectConstructor
import io.branch.search.sesame_lite.internal.CachedAliasCursor
import io.objectbox.BoxStore
import io.objectbox.Cursor
import io.objectbox.Transaction
import io.sentry.hints.h_2
import java.io.IOException
import java.nio.ByteBuffer
import kotlin.math.max
import kotlin.math.min

class ViewportLayoutHelper(@JvmField val mode: Int) : TypefaceAdapter, ContextKey, ActionDefaults, BoxCursorFactory,
    PositionStrategy, RequestManagerRetriever.RequestManagerFactory, ObjectConstructor<Any>, h_2, RemoteConsumer,
    FlagSupplier {

    /**
     * The repository argument is never read; this constructor only fixes mode at 20, which
     * resolveFlag handles in its else branch.
     */
    constructor(repository: SearchSuggestionRepository) : this(20)

    constructor(owner: BatchPlayerState, verificationCode: VerificationCode) : this(1) {
        // The scope and adapter built here are not kept.
        val requestCache = TypefaceCaches.typefaceRequestCache
        val exceptionHandler = DropExceptionHandler.instance
        val asyncCache = TypefaceCaches.asyncTypefaceCache
        val emptyContext = EmptyCoroutineContext
        CoroutineLauncher.createScope(DropExceptionHandler.instance.plus(emptyContext).plus(SupervisorJob(null)))
        ErrorCallback(1)
    }

    override fun accept(client: Any?, completion: Any?) {
        // The casts throw if the caller passes any other client or completion type.
        val serviceClient: BaseServiceClient = client as AppSetClient
        val resultSource = completion as TaskCompletionSource<*>
        val service = serviceClient.getService() as AppSetServiceProxy
        val request: Parcelable = zza(null, null)
        val callback = AppSetInfoCallback(resultSource)
        val parcel: Parcel = Parcel.obtain()
        // The interface token must be written first so the remote side accepts the call; the int 1
        // and the flattened request follow in that order.
        parcel.writeInterfaceToken("com.google.android.gms.appset.internal.IAppSetService")
        AppSetParcels.flag
        parcel.writeInt(1)
        request.writeToParcel(parcel, 0)
        // The callback travels as a binder and holds the completion source, so this method only
        // sends the call and sets no result itself.
        parcel.writeStrongBinder(callback)
        val result: Parcel = Parcel.obtain()
        try {
            // Transaction code 1 with flags 0 makes a blocking call; readException rethrows any
            // exception the remote side wrote into the reply.
            service.remote.transact(1, parcel, result, 0)
            result.readException()
        } finally {
            // Recycling in finally returns both parcels to the pool even when transact or
            // readException throws.
            parcel.recycle()
            result.recycle()
        }
    }

    // Vertical position: below the anchor unless the gravity is TOP, moved or shrunk to fit the bounds.
    override fun present(state: PositionState): Int {
        // 0x70 is the vertical gravity mask and 48 is TOP. TOP gravity uses the second block,
        // which starts at the anchor's top instead of its bottom.
        if ((state.gravity and 0x70) != 48) {
            val anchor = state.anchorBounds
            val bounds = state.displayBounds
            val margins = state.margins
            val height = state.popupHeight
            var top = anchor.bottom
            val boundsTop = bounds.top
            val marginTop = margins.top
            val minTop = boundsTop + marginTop
            if (top < minTop) {
                top = minTop
            }
            val bottomEdge = top + height
            val boundsBottom = bounds.bottom
            val maxBottom = boundsBottom - margins.bottom
            // Using >= means a popup that ends exactly on the limit is also re-fitted, though
            // below the anchor its height then stays the same.
            if (bottomEdge >= maxBottom) {
                val anchorTop = anchor.top
                val spaceAbove = anchorTop - boundsTop
                // This picks the side with more room, measuring below from the anchor's top.
                // Example: bounds 0..1000, margins 10, anchor 800..850, height 300 gives 200 below
                // and 800 above. The popup flips above with fitted 300 and top 500.
                if (boundsBottom - anchorTop >= spaceAbove) {
                    var fitted = maxBottom - top
                    // If shrinking below the anchor leaves less than minHeight, the popup takes
                    // min(height, usable height) and is pinned to the bottom limit, which may
                    // cover the anchor.
                    if (fitted < state.minHeight) {
                        fitted = min(height, bounds.height() - margins.top - margins.bottom)
                        top = bounds.bottom - margins.bottom - fitted
                    }
                    state.popupHeight = fitted
                } else {
                    // Above the anchor the height is capped by the room between the top margin and
                    // the anchor's top. The popup ends exactly at anchor.top.
                    var fitted = min(height, spaceAbove - marginTop)
                    if (fitted < state.minHeight) {
                        fitted = min(height, bounds.height() - margins.top - margins.bottom)
                    }
                    state.popupHeight = fitted
                    top = anchor.top - fitted
                }
            }
            return top
        }
        val anchor = state.anchorBounds
        val bounds = state.displayBounds
        val margins = state.margins
        val height = state.popupHeight
        val anchorTop = anchor.top
        val boundsTop = bounds.top
        val marginTop = margins.top
        var top = boundsTop + marginTop
        // top = max(anchor.top, bounds.top + margins.top), so a TOP popup starts level with the
        // anchor but never above the top margin.
        if (anchorTop >= top) {
            top = anchorTop
        }
        val bottomEdge = top + height
        val boundsBottom = bounds.bottom
        val maxBottom = boundsBottom - margins.bottom
        if (bottomEdge >= maxBottom) {
            val spaceAbove = anchorTop - boundsTop
            if (boundsBottom - anchorTop >= spaceAbove) {
                // Example: bounds 0..1000, margins 10, anchor top 100, height 950. top is 100, the
                // bottom edge 1050 passes 990, and since 900 >= 100 the height becomes 890.
                var fitted = maxBottom - top
                if (fitted < state.minHeight) {
                    fitted = min(height, bounds.height() - margins.top - margins.bottom)
                    top = bounds.bottom - margins.bottom - fitted
                }
                state.popupHeight = fitted
            } else {
                var fitted = min(height, spaceAbove - marginTop)
                if (fitted < state.minHeight) {
                    fitted = min(height, bounds.height() - margins.top - margins.bottom)
                }
                top = anchor.top - fitted
                state.popupHeight = fitted
            }
        }
        return top
    }

    override fun construct(): Any {
        // Returns a new insertion-ordered map on each call, so callers never share one instance.
        return LinkedHashMap<Any, Any>()
    }

    override fun needsScroll(needsScroll: Int, state: PositionState): Boolean {
        // The int parameter is a height limit. Example: contentHeight 80 with limit 100 and
        // maxHeight 60 scrolls, because 80 > 60.
        val contentHeight = state.contentHeight
        return contentHeight > needsScroll || contentHeight > state.maxHeight
    }

    @Throws(IOException::class)
    override fun configureExtractor(extractor: MediaExtractor, source: Any?) {
        // The cast throws if source is null or not a ByteBuffer, before the extractor is touched.
        val buffer = source as ByteBuffer
        extractor.setDataSource(ByteBufferMediaDataSource(buffer))
    }

    // Horizontal position for left, right or centered gravity, clamped to the bounds.
    override fun computeHorizontalOffset(state: PositionState): Int {
        // The gravity is resolved against the layout direction, so START and END become LEFT or
        // RIGHT. Mask 7 keeps the horizontal part, where 1 is CENTER_HORIZONTAL and 5 is RIGHT;
        // any other value uses the left-aligned block.
        val horizontalGravity = Gravity.getAbsoluteGravity(state.gravity, state.layoutDirection) and 7
        if (horizontalGravity != 1) {
            if (horizontalGravity != 5) {
                val anchor = state.anchorBounds
                val bounds = state.displayBounds
                val margins = state.margins
                val width = state.popupWidth
                val anchorLeft = anchor.left
                var left = bounds.left + margins.left
                // The right edge is max(anchor.left, minLeft) + width, clamped to maxRight. The
                // popup is then moved left by width rather than leaving the screen.
                var right = (if (anchorLeft < left) left else anchorLeft) + width
                val maxRight = bounds.right - margins.right
                if (right > maxRight) {
                    right = maxRight
                }
                val shifted = right - width
                // If moving left would pass the left limit, left stays at minLeft and the width
                // shrinks. Example: bounds 0..500, margins 10, anchor.left 300, width 600 gives
                // right 490, shifted -110, so left 10 and width 480. Width 200 gives shifted 290
                // and left 290.
                if (shifted < left) {
                    state.popupWidth = right - left
                } else {
                    left = shifted
                }
                return left
            }
            val anchor = state.anchorBounds
            val bounds = state.displayBounds
            val margins = state.margins
            val width = state.popupWidth
            val anchorRight = anchor.right
            val maxRight = bounds.right - margins.right
            // Right alignment puts the popup's right edge on min(anchor.right, maxRight). The left
            // clamp applied after it wins over the right edge.
            var left = (if (anchorRight > maxRight) maxRight else anchorRight) - width
            val minLeft = bounds.left + margins.left
            if (left < minLeft) {
                left = minLeft
            }
            // Width shrinks only when clamping left pushed the right edge past maxRight; otherwise
            // it is written back unchanged.
            state.popupWidth = if (left + width > maxRight) maxRight - left else width
            return left
        }
        val anchor = state.anchorBounds
        val bounds = state.displayBounds
        val margins = state.margins
        val width = state.popupWidth
        // Integer division drops half a pixel for odd widths. The right clamp runs before the left
        // clamp, so a too-wide popup ends up starting at minLeft with its width cut.
        var left = anchor.centerX() - width / 2
        val maxRight = bounds.right - margins.right
        if (left + width > maxRight) {
            left = maxRight - width
        }
        val minLeft = bounds.left + margins.left
        if (left < minLeft) {
            left = minLeft
        }
        state.popupWidth = if (left + width > maxRight) maxRight - left else width
        return left
    }

    override fun measureContent(state: PositionState) {
        // Each row is read as [width, height]; a shorter array would throw.
        val rows = state.rowSizes
        if (rows != null) {
            val maxWidth = state.maxWidth
            val maxHeight = state.maxHeight
            var totalHeight = 0
            var widest = 0
            for (row in rows) {
                var rowWidth = row[0]
                val rowHeight = row[1]
                // Only widths are capped by maxWidth; heights add up in full, so contentHeight can
                // exceed popupHeight and needsScroll can then report true.
                if (rowWidth > maxWidth) {
                    rowWidth = maxWidth
                }
                widest = max(rowWidth, widest)
                totalHeight += rowHeight
            }
            state.contentHeight = totalHeight
            state.popupHeight = if (totalHeight <= maxHeight) totalHeight else maxHeight
            // minWidth is applied after the maxWidth cap, so it can raise the width past maxWidth.
            // Example: rows (120,40) and (300,40), maxWidth 250, maxHeight 60, minWidth 100 give
            // width 250, contentHeight 80 and popupHeight 60. An empty list gives zero heights and
            // width minWidth.
            val width = max(widest, state.minWidth)
            state.contentWidth = width
            state.popupWidth = width
        } else {
            // Without rows the size comes straight from contentBounds; contentWidth is not written
            // on this path.
            val contentBounds = state.contentBounds
            state.contentHeight = contentBounds.height()
            state.popupWidth = contentBounds.width()
            state.popupHeight = contentBounds.height()
        }
    }

    override fun build(
        glide: Glide,
        lifecycle: Lifecycle,
        treeNode: RequestManagerTreeNode,
        context: Context,
    ): RequestManager {
        // Builds a new RequestManager on each call; nothing here caches it.
        return RequestManager(glide, lifecycle, treeNode, context)
    }

    override fun configureRetriever(retriever: MediaMetadataRetriever, source: Any?) {
        // Same cast rule as configureExtractor: a null or non-ByteBuffer source throws.
        val buffer = source as ByteBuffer
        retriever.setDataSource(ByteBufferMediaDataSource(buffer))
    }

    override fun createCursor(transaction: Transaction, cursorId: Long, store: BoxStore): Cursor<*> {
        // A new cursor is created for each request, tied to the given transaction and store.
        return CachedAliasCursor(transaction, cursorId, store)
    }

    override fun resolveFlag(): Any {
        // Only modes 23 to 28 have their own branch; every other mode, including 1 and 20 from the
        // secondary constructors, uses the else branch. The result is a Boolean or a Long
        // depending on the branch.
        return when (mode) {
            23 -> {
                a4_2.h.get()
                c4_2.b.a() as Boolean
            }
            24 -> {
                L2_2.h.get()
                N2_2.I.a() as Long
            }
            25 -> {
                L2_2.h.get()
                N2_2.z.a() as Long
            }
            26 -> {
                I3_2.h.get()
                K3_2.a.a() as Boolean
            }
            27 -> {
                S2.h.get()
                U2_2.a.a() as Boolean
            }
            28 -> {
                S2.h.get()
                U2_2.b.a() as Boolean
            }
            else -> {
                N3_2.h.get()
                P3_2.a.a() as Boolean
            }
        }
    }

    companion object {
        /**
         * A shared mutable static that starts null; nothing in this class assigns it.
         */
        @JvmField
        var sInstance: ViewportLayoutHelper? = null

        /** Reads the display metrics again, as the start does, after a configuration change. */
        @JvmStatic
        fun update(context: Context) {
            (context.getSystemService("window") as WindowManager).defaultDisplay.getMetrics(DensityUtil.displayMetrics)
        }

        @JvmStatic
        fun withoutMetadata(response: Response?): Response? {
            // A null response comes back as null and a response with no body comes back as the
            // same instance. Only a response with a body is rebuilt, as a copy without one.
            var result = response
            if (result?.body != null) {
                val builder = result.newBuilder()
                builder.body(null)
                result = builder.build()
            }
            return result
        }

        @JvmStatic
        fun fromValue(value: String): SettingType? {
            // A linear, case-sensitive scan. The first declared constant whose key matches wins,
            // and an unknown value returns null.
            for (setting in SettingType.values()) {
                if (setting.key == value) {
                    return setting
                }
            }
            return null
        }

        @JvmStatic
        fun toUseCaseType(useCase: UseCase): UseCaseType {
            // The checks run in order and the first match wins. A use case that matches more than
            // one check gets the earliest type, for example IMAGE_CAPTURE over VIDEO_CAPTURE.
            return when {
                useCase is AlteFenViewModel -> UseCaseType.PREVIEW
                useCase is AppConfig -> UseCaseType.IMAGE_CAPTURE
                VideoUseCases.isVideoCapture(useCase) -> UseCaseType.VIDEO_CAPTURE
                useCase is StreamSharingUseCase -> UseCaseType.STREAM_SHARING
                else -> UseCaseType.UNDEFINED
            }
        }

        // Hop-by-hop headers are not end-to-end.
        @JvmStatic
        fun isEndToEndHeader(headerName: String?): Boolean {
            // Matching ignores case, so "connection" is also excluded. A null name matches none of
            // these and returns true.
            return !"Connection".equals(headerName, ignoreCase = true) &&
                !"Keep-Alive".equals(headerName, ignoreCase = true) &&
                !"Proxy-Authenticate".equals(headerName, ignoreCase = true) &&
                !"Proxy-Authorization".equals(headerName, ignoreCase = true) &&
                !"TE".equals(headerName, ignoreCase = true) &&
                !"Trailers".equals(headerName, ignoreCase = true) &&
                !"Transfer-Encoding".equals(headerName, ignoreCase = true) &&
                !"Upgrade".equals(headerName, ignoreCase = true)
        }

        // Bit 0x40 of defaults replaces extends with an empty string.
        @JvmStatic
        fun recordNodeTrace(
            wallTime: Long,
            cpuTime: Long,
            nodeName: String?,
            statusCode: Int,
            defaults: Int,
            parentName: String?,
            extends: String?,
        ) {
            AppSettings.defaultValue
            // When bit 0x40 is clear, extends must be non-null or this throws before any event is
            // built or reported.
            val nodeExtends: String = if ((defaults and 0x40) != 0) "" else extends!!
            val event = AppSettings()
            event.eventName = nodeName
            // nodeName and parentName must be non-null. A null here throws after the event is
            // created but before it is reported, so nothing is sent.
            event.putParam("node_name", nodeName!!)
            event.putParam("node_parent", parentName!!)
            (event.secondary as HashMap<String, Any?>).put("node_wall_time", wallTime)
            (event.secondary as HashMap<String, Any?>).put("node_cpu_time", cpuTime)
            (event.secondary as HashMap<String, Any?>).put("node_status_code", statusCode)
            event.putParam("node_status_msg", "")
            event.putParam("node_extends", nodeExtends)
            // The event is reported before the log line is built, so a failure in logging cannot
            // block the report.
            event.report()
            val builder = StringBuilder("name:")
            builder.append(nodeName).append(",parentName:").append(parentName).append(",wallTime:")
            // The log line repeats the reported values under the cold_start tag, for example
            // "name:a,parentName:b,wallTime:5,cpuTime:3,statusCode:0,statusMsg:,extends:". The
            // status message is always empty.
            Logger.info(
                "cold_start",
                builder.append(wallTime).append(",cpuTime:").append(cpuTime).append(",statusCode:").append(statusCode)
                    .append(",statusMsg:").append("").append(",extends:").append(nodeExtends).toString(),
            )
        }
    }
}
