// Left out of the build (README, ads-analytics): the roles of ListenerAdapter that copy CameraX capture, Sentry and
// search-library internals (nothing in the tree makes those kinds). Moved whole from ListenerAdapter.kt.
package camera.capture

import starter.ActivityStarter
import app.finder.search.SearchFillTask
import app.task.TaskHolder
import camera.core.ImageEvent
import camera.core.ImageListener
import camera.core.StillCaptureSource
import camera.futures.EmptyFuture
import camera.futures.ResultCallback
import logging.Logger as CameraLog
import camera.state.CallbackHolder
import com.google.common.util.concurrent.ListenableFuture
import concurrent.callbacks.Completer
import concurrent.callbacks.CompleterHandler
import io.branch.search.internal.BranchDeepViewFragment
import io.branch.search.internal.h0_2
import io.branch.search.internal.multiprocess.f_2
import io.branch.search.internal.AppLink
import io.branch.search.internal.util.g_2
import io.sentry.S0_2
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.cache.d_2
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/* Moved whole, byte-identical (kept out of the build):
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
        BranchDeepViewFragment.a(target as AppLink, opened, error)
    }

    override fun apply(o: Any?): ListenableFuture<*> {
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

    override fun d(options: S0_2) {
        f_2.a(target as g_2, options as SentryAndroidOptions)
    }

*/
