/*
 * One class implements four unrelated callback interfaces, and each entry point casts the captured
 * owner and payload to the types it needs, so an instance only works for the entry point its
 * values fit; a mismatch fails at the cast. As a listener-set event it passes an event time, a
 * player data value and the listener to a static DefaultAnalyticsCollector method chosen by kind.
 * As a completer handler it hooks the completion of a deferred task. As a zero-page listener it
 * copies usable ad containers into a list supplied as payload, and as an item binder it fills a
 * native ad view and reports its placement once.
 */
package com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.analytics

import adapter.ItemBinder
import adimage.AdImageBinder
import adimage.AdImageLoader
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.mi.appfinder.common.bean.FinderContainer
import com.mi.appfinder.common.bean.FinderEntity
import com.mi.appfinder.ui.globalsearch.zeroPage.SearchZeroPage
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.AudioAttributes
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.DeviceInfo
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.Metadata
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.PlaybackParameters
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.Player
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.TrackSelectionParameters
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.Tracks
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.VideoSize
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.util.ListenerSet
import concurrent.callbacks.Completer
import concurrent.callbacks.CompleterHandler
import impression.ImpressionListener
import app.ads2.NativeFinderEntity
import placement.PlacementCallback
import preload.PreloadCache
import report.ReportState
import report.ReportedPositions
import taskhandlers.CompletionForwarder
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import util.Utils
import zeropage.ZeroPageListener
import zeropagedata.ZeroPageData

/** Shared callback whose behaviour is selected by [kind]; [owner] and [payload] are the captured values. */
class MultiKindCallback(
    @JvmField val kind: Int,
    @JvmField val owner: Any?,
    @JvmField val payload: Any?,
) : ListenerSet.Event<Any?>, CompleterHandler, ItemBinder<FinderEntity>, ZeroPageListener {
    /** owner and payload as FinderStateManager reads them (its container layout and activity). */
    @JvmField
    val h: Any? = owner
    /**
     * Both fields are val and are set from owner and payload at construction, so h and i always
     * refer to the same objects as owner and payload.
     */
    @JvmField
    val i: Any? = payload

    override fun attachCompleter(completer: Completer<*>): Any? {
        // The when has only an else branch, so every kind takes this path.
        when (kind) {
            else -> {
                val task: Job = owner as Deferred<*>
                // invokeOnCompletion runs the forwarder once the job finishes, whether it
                // completes or is cancelled.
                task.invokeOnCompletion(CompletionForwarder(5, completer, task))
                // Returns payload at once, without waiting for the task.
                return payload
            }
        }
    }

    /**
     * Null data or a null container list leaves the output list untouched. Only container types 11
     * and 35 are considered, and all other types are skipped.
     */
    override fun onDataLoaded(data: ZeroPageData?) {
        val pageIndex = SearchZeroPage.pageIndex
        if (data != null) {
            val containers = data.containers as List<FinderContainer>?
            if (containers != null) {
                for (container in containers) {
                    val mContainerType: Int = container.mContainerType
                    val page = owner as SearchZeroPage
                    val output = payload as ArrayList<FinderContainer>
                    // Starts as true, so a container whose first element has no native ad counts
                    // as expired and is dropped.
                    var expired = true
                    val tag = page.logTag
                    if (mContainerType == 11) {
                        val mElements = container.mElements
                        val preloaded = PreloadCache.entities
                        // Type 11 is merged only when the preload cache is non-null and non-empty.
                        if (preloaded != null && preloaded.size > 0) {
                            // Expiry is judged from the first element only, which must be a
                            // NativeFinderEntity. An empty element list throws here.
                            val finderEntity = container.mElements[0]
                            val nativeAd = (finderEntity as NativeFinderEntity).nativeAd
                            if (nativeAd != null) {
                                expired = nativeAd.hasExpired()
                            }
                            if (expired) {
                                Utils.logInfo(tag, "preload native ads has expired")
                            } else {
                                Utils.logInfo(tag, "preload native ads $mElements")
                                // Example: with 5 cached entities and 2 elements, missing is 3.
                                // The first 3 cached entities then precede the 2 elements in a new
                                // 5-entity container. With 2 cached and 2 elements, missing is 0,
                                // so only the warning is logged.
                                val missing = PreloadCache.entities.size - mElements.size
                                if (missing <= 0) {
                                    Utils.logWarning(tag, "native size is not enough")
                                } else {
                                    val list = ArrayList<FinderEntity>()
                                    list.addAll(PreloadCache.entities.subList(0, missing) as Collection<FinderEntity>)
                                    list.addAll(mElements as Collection<FinderEntity>)
                                    // A new type-11 container is added rather than the original
                                    // one.
                                    output.add((FinderContainer(null, 11, list)))
                                }
                            }
                        }
                    } else if (mContainerType == 35) {
                        // Type 35 gets the same first-element expiry check and is added unchanged
                        // if still valid.
                        val finderEntity2 = container.mElements[0]
                        val nativeAd = (finderEntity2 as NativeFinderEntity).nativeAd
                        if (nativeAd != null) {
                            expired = nativeAd.hasExpired()
                        }
                        if (expired) {
                            Utils.logInfo(tag, "preload native ads has expired")
                        } else {
                            output.add((container))
                        }
                    }
                }
            }
        }
    }

    /**
     * Kinds 0 to 6 each expect their own payload type. Any other kind, including a negative one,
     * treats payload as Tracks.
     */
    override fun invoke(o: Any?) {
        val listener = o as AnalyticsListener
        when (kind) {
            0 -> DefaultAnalyticsCollector.x(
                owner as AnalyticsListener.EventTime,
                payload as VideoSize,
                listener
            )

            1 -> DefaultAnalyticsCollector.o0(
                owner as AnalyticsListener.EventTime,
                payload as TrackSelectionParameters,
                listener
            )

            2 -> DefaultAnalyticsCollector.i(
                owner as AnalyticsListener.EventTime,
                payload as Player.Commands,
                listener
            )

            3 -> DefaultAnalyticsCollector.Z(
                owner as AnalyticsListener.EventTime,
                payload as Metadata,
                listener
            )

            4 -> DefaultAnalyticsCollector.f0(
                owner as AnalyticsListener.EventTime,
                payload as PlaybackParameters,
                listener
            )

            5 -> DefaultAnalyticsCollector.g(
                owner as AnalyticsListener.EventTime,
                payload as DeviceInfo,
                listener
            )

            6 -> DefaultAnalyticsCollector.a(owner as AnalyticsListener.EventTime, payload as AudioAttributes, listener)
            else -> DefaultAnalyticsCollector.F(owner as AnalyticsListener.EventTime, payload as Tracks, listener)
        }
    }

    /**
     * owner must be the image loader and payload an optional placement callback.
     */
    override fun bind(view: View, info: FinderEntity) {
        val list = ArrayList<View>()
        val entity = info as NativeFinderEntity
        // Preloaded entities trigger a native preload-show report before any view is filled.
        if (entity.isPreload) {
            val state = ReportState.state
            com.bumptech.glide.d_2.reportPreloadAdShow("native")
        }
        // Each view lookup may return null, and a missing view is simply skipped.
        val icon: ImageView? = view.findViewById(2131427452)
        val loader = owner as AdImageLoader
        if (icon != null) {
            val iconBinder = AdImageBinder(
                icon,
                loader,
                0
            )
            entity.loadIcon(iconBinder)
        }
        val cover: ImageView? = view.findViewById(2131427450)
        val nativeAd = entity.nativeAd
        if (cover != null) {
            val coverBinder = AdImageBinder(
                cover,
                loader,
                1
            )
            if (nativeAd != null) {
                coverBinder.load(nativeAd.adCoverImageUrl)
            }
            // Views collected in list, namely the cover, the button and finally the root view, are
            // handed to trackImpressions together.
            list.add(cover)
        }
        val button: Button? = view.findViewById(2131427443)
        if (button != null) {
            button.setText(entity.callToAction)
            button.setVisibility(View.VISIBLE)
            button.setTag(101)
            list.add(button)
        }
        val title: TextView? = view.findViewById(2131427454)
        if (title != null) {
            title.setText(info.title)
        }
        val description: TextView? = view.findViewById(2131427451)
        if (description != null) {
            description.setText(info.description)
        }
        list.add(view)
        entity.trackImpressions(view, list, ImpressionListener(entity))
        var placementId: String? = null
        val miPlacementID: String?
        miPlacementID = if (nativeAd != null) {
            if (nativeAd.miPlacementID != null) {
                nativeAd.miPlacementID
            } else if (nativeAd.getDspPlacementID() != null) {
                nativeAd.getDspPlacementID()
            } else {
                null
            }
        } else {
            null
        }
        if (miPlacementID != null) {
            val reported = ReportedPositions.positions
            // Position 4 is recorded after the first report, so later binds skip the callback and
            // the log entirely.
            if (!reported.contains(4)) {
                // An empty ID still gets logged and marks position 4 as reported, but no callback
                // is made.
                if (miPlacementID.length > 0) {
                    placementId = miPlacementID
                }
                if (placementId != null) {
                    // A null payload means only the logging and the marking happen.
                    val callback = payload as PlacementCallback?
                    if (callback != null) {
                        callback.onPlacementId(placementId)
                    }
                }
                Utils.logDebug("SearchZeroPageListAdapter", miPlacementID)
                reported.add(4)
            }
        }
    }

}
