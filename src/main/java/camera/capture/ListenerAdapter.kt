package camera.capture

import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import starter.ActivityStarter
import app.finder.json.MultiImageHolder
import app.finder.search.SearchFillTask
import app.fenvevik.MatchClickHandler
import app.news.BannerViewHolder
import app.search.ImageUtils
import app.search.base.ResultListener
import app.search9.ItemClickListener
import app.task.TaskHolder
import camera.core.ImageEvent
import camera.core.ImageListener
import camera.core.StillCaptureSource
import camera.futures.EmptyFuture
import camera.futures.ResultCallback
import logging.Logger2 as CameraLog
import camera.state.CallbackHolder
import com.google.common.util.concurrent.N_2
import com.mi.appfinder.R
import com.mi.appfinder.ui.globalsearch.zeroPage.SearchZeroPage
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.Banner as BannerData
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.analytics.j
import concurrent.callbacks.Completer
import concurrent.callbacks.CompleterHandler
import io.branch.search.internal.BranchDeepViewFragment
import io.branch.search.internal.h0_2
import io.branch.search.internal.multiprocess.f_2
import io.branch.search.internal.n_2
import io.branch.search.internal.util.g_2
import io.sentry.S0_2
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.cache.d_2
import org.json.JSONObject
import java.util.concurrent.TimeUnit
import ui.refresh.SearchViewCallback

/**
 * One adapter serves many callback interfaces. Each method casts target to the type it expects, so
 * a mismatched target throws ClassCastException. id matters only in attachCompleter.
 */
class ListenerAdapter(val target: Any?, val id: Int) : CompleterHandler, ResultCallback, ImageListener, SearchViewCallback,
    io.branch.search.internal.z_2.g_2, io.branch.search.internal.analytics.j.f_2, ItemClickListener, io.sentry.s0_2, ResultListener {

    /**
     * Still-capture shorthand that uses id 1. The provider argument is not used.
     */
    constructor(provider: AiAnswerProvider, stillCaptureSource: StillCaptureSource) : this(stillCaptureSource, 1)

    override fun a(diagnosticsCore: io.branch.search.internal.analytics.j.e_2) {
        h0_2.a.a.a(target as JSONObject, diagnosticsCore)
    }

    override fun a(opened: Boolean, error: JSONObject?) {
        BranchDeepViewFragment.a(target as n_2, opened, error)
    }

    override fun onItemClick(view: View, any: Any?) {
        val bannerData = any as BannerData
        val ivLogo = view.findViewById<ImageView>(R.id.iv_news_banner_item_logo)
        // The logo loads only for a non-empty URL; otherwise ivLogo keeps its current image.
        if (!bannerData.imgUrl.isNullOrEmpty()) {
            // 12dp is converted with system display metrics and truncated, e.g. 36 px at density
            // 3.0.
            ImageUtils.loadImageWithDefaults(
                ivLogo.context, bannerData.imgUrl, ivLogo,
                -1, -1, -1, null, -1, null,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, Resources.getSystem().displayMetrics).toInt(),
                null, null
            )
        }
        // The click listener is set whether or not an image URL exists.
        view.setOnClickListener(MatchClickHandler(16, target as BannerViewHolder, bannerData))
    }

    override fun apply(o: Any?): N_2<*> {
        // Null or false returns EmptyFuture.instance; only true starts the related load.
        val loadRelated = o as Boolean?
        val aiProvider = target as AiAnswerProvider
        if (loadRelated == true) {
            val timeoutNano = aiProvider.timeoutNanos
            // Conversion truncates, e.g. 2_500_000 ns becomes 2 ms.
            val nodeCheckTimeouts = TimeUnit.NANOSECONDS.toMillis(timeoutNano)
            val copyRequest = ActivityCompat(TaskHolder(4))
            val nodeCheckValidOccasion: NodeCheckValidOccasion = aiProvider.processor
            nodeCheckValidOccasion.register(copyRequest)
            val listener = d_2(21, nodeCheckValidOccasion, copyRequest)
            val future = copyRequest.future
            // The listener is run on the processor's executor.
            future.delegate.addListener(listener, nodeCheckValidOccasion.executor)
            return ActivityStarter.start(
                SearchFillTask(future, aiProvider.owner, nodeCheckTimeouts, 1)
            )
        }
        return EmptyFuture.instance
    }

    /**
     * The returned string is only a label; the outcome goes through resultFuture. Ids 2 and
     * anything unlisted fall to the ShowCallbackTask branch.
     */
    override fun attachCompleter(resultFuture: Completer<*>?): Any {
        when (id) {
            0 -> {
                (target as CaptureRequest).session.controller.cancel()
                // resultFuture must be non-null here, and it is completed with null only after the
                // cancel.
                resultFuture!!.set(null)
                return "invokePostCaptureFuture"
            }

            1 -> {
                target as StillCaptureSource
                // resultFuture is passed on as is, even if null.
                val captureAction = ActionDefaults(resultFuture, 0)
                target.submit(captureAction)
                return "submitStillCapture"
            }

            3 -> {
                (target as ActivityCompat).completer = resultFuture
                return "waitFor3AResult"
            }

            4 -> {
                target as CallbackHolder
                val command = d_2(22, target, resultFuture)
                target.executor.execute(command)
                return "FetchData for CameraAvailability"
            }

            5 -> {
                target as TriggerController
                val command = d_2(23, target, resultFuture)
                target.executor.execute(command)
                return "triggerAePrecapture"
            }

            else -> {
                target as ShowCallbackTask
                target.callback = resultFuture
                // The label embeds target's toString.
                return "RequestCompleteListener[" + target + ']'
            }
        }
    }

    override fun onImageAvailable(event: ImageEvent) {
        val zslController = target as ZslController
        // An IllegalStateException while getting the image is logged and that frame is dropped;
        // other exceptions propagate.
        try {
            val image = event.image
            if (image != null) {
                zslController.imageQueue.offer(image)
            }
        } catch (e: IllegalStateException) {
            CameraLog.log("ZslControlImpl", "Failed to acquire latest image IllegalStateException = " + e.message)
        }
    }

    override fun onResult(result: MultiImageHolder) {
        // A null or empty primary list means h is never called.
        val primary = result.primary as List<*>?
        if (primary != null && !primary.isEmpty()) {
            (target as j).h(result)
        }
    }

    override fun d(options: S0_2) {
        f_2.a(target as g_2, options as SentryAndroidOptions)
    }

    override fun refresh() {
        val zeroPage = target as SearchZeroPage
        zeroPage.refresh()
        // searchBar must be set by now; null throws NullPointerException after refresh has already
        // run.
        zeroPage.searchBar!!.showInputMethod()
    }
}
