/*
 * Defers one of several unrelated actions as a Runnable. run() switches on taskType, casts task to
 * the receiver that case expects, and passes targetId as that action's only integer. Depending on
 * the case, targetId is a list position, scroll offset, source state, rotation, padding, refresh
 * rate or request id. Each taskType must be paired with a task of the matching runtime type, or
 * the cast throws ClassCastException only when the runnable finally executes. Instances share no
 * state; each case reads and writes fields of its own task. Any taskType above 13 treats task as a
 * URL string and reports how sending it went.
 */
package app.imagesearch

import android.util.Log
import android.util.Range
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.camera.core.OutputConfig
import app.camera.core.Releasable
import app.camera.core.ResultListener
import app.capability.NlpManager
import app.codec.EncoderInput
import logging.Logger
import app.motion.RefreshRateClient
import app.privacy.PrivacyUtils
import app.util3.CommonUtils as TrackReporter
import app.search.ImageUtils
import app.state.StateOrdinals
import app.text.TypefaceHolder
import app.ui.LayoutUtils
import app.util6.getDisplayRotationDegrees
import app.utils.CommonUtils
import app.video.AdHost
import app.video.VideoStates
import camera.capture.CaptureSession
import com.google.android.material.sidesheet.SideSheetBehavior
import com.mi.ai.search.business.answers.AnswersBottomSheet
import com.mi.ai.search.business.imageSearch.ImageSearchCameraActivity
import crashlytics.OrientationObserver
import miuix.mimotion.MiMotionHelper
import network.RetrofitHelper
import network.SignedRequestBuilder
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.ScheduledFuture

class DeferredTask(val targetId: Int, val taskType: Int, val task: Any?) : Runnable {
    override fun run() {
        when (taskType) {
            0 -> {
                val activity = task as ImageSearchCameraActivity
                // Refreshes every row before scrolling, so the scroll to targetId runs against the
                // current data set.
                activity.adapter.notifyDataSetChanged()
                activity.recycler.smoothScrollToPosition(targetId)
            }
            1 -> (task as TypefaceHolder).onFailed(targetId)
            2 -> (task as NlpManager).preloadScope(targetId)
            3 -> {
                val recorder = task as AdHost
                // The old state is read before the field is overwritten so a real transition can
                // be told apart from a repeat. The field is written in both cases.
                val previousState = recorder.videoSourceState
                recorder.videoSourceState = targetId

                if (previousState != targetId) {
                    CommonUtils.logDebug("Recorder", "Video source has transitioned to state: " + VideoStates.describe(targetId))
                    // Only state 3 with no active recording does this: a pending retry is
                    // cancelled once, guarded by its cancelled flag, before handleSourceActive
                    // runs.
                    if (targetId == 3) {
                        if (recorder.activeRecording == null) {
                            val diffResult = recorder.retryHandle
                            if (diffResult != null) {
                                if (!diffResult.cancelled) {
                                    diffResult.cancelled = true
                                    val future = diffResult.scheduledFuture as ScheduledFuture<*>?
                                    future?.let {
                                        // cancel(false) does not interrupt a retry that is already
                                        // running; it only stops one that has not started.
                                        it.cancel(false)
                                        diffResult.scheduledFuture = null
                                    }
                                }
                                // The handle is cleared even if it was cancelled earlier, so
                                // handleSourceActive runs with retryHandle null.
                                recorder.retryHandle = null
                            }
                            recorder.handleSourceActive()
                        }
                    } else if (targetId == 2) {
                        // The encoder is released only if a pending future existed and
                        // cancel(false) succeeded. A future that already finished or was cancelled
                        // yields null from takeIf, so nothing is released.
                        if (recorder.pendingFuture?.takeIf { it.cancel(false) } != null) {
                            recorder.videoEncoder?.let { encoder ->
                                AdHost.release(encoder)
                            }
                        }
                    }
                } else {
                    CommonUtils.logDebug("Recorder", "Video source transitions to the same state: " + VideoStates.describe(targetId))
                }
            }
            4 -> {
                val behavior = task as SideSheetBehavior<View>
                val view = behavior.o.get()
                if (view != null) {
                    behavior.t(view, targetId, false)
                }
            }
            // Scrolls vertically by targetId pixels with no horizontal movement; a negative value
            // scrolls up.
            5 -> (task as RecyclerView).smoothScrollBy(0, targetId)
            6 -> {
                val favoritesDialog = task as AnswersBottomSheet
                favoritesDialog.recyclerView.smoothScrollToPosition(targetId)
                val favoritesAdapter = favoritesDialog.adapter
                // The old position is kept so both the old and new rows are rebound; -1 means
                // nothing was highlighted, so only the new row is notified. Example: moving from 2
                // to 5 notifies rows 2 and 5.
                val previousHighlightedPosition = favoritesAdapter.highlightedPosition
                favoritesAdapter.highlightedPosition = targetId
                if (previousHighlightedPosition != -1) {
                    favoritesAdapter.notifyItemChanged(previousHighlightedPosition)
                }
                favoritesAdapter.notifyItemChanged(favoritesAdapter.highlightedPosition)
            }
            7 -> (task as com.zeus.gmc.sdk.mobileads.layout.b.c_2).a(targetId)
            8 -> {
                val encoderInput = task as EncoderInput
                // Frames that arrive after a codec reset are dropped with only a warning.
                if (encoderInput.codecReset) {
                    CommonUtils.logWarn(encoderInput.encoder.tag, "Receives input frame after codec is reset.")
                } else {
                    val encoder = encoderInput.encoder
                    // Ordinals 1 to 6 enqueue targetId and process input at once, while 0, 7 and 8
                    // drop it silently. Any other ordinal is treated as impossible and throws.
                    when (StateOrdinals.ordinalOf(encoder.state)) {
                        0, 7, 8 -> {}
                        1, 2, 3, 4, 5, 6 -> {
                            encoder.inputQueue.offer(targetId)
                            encoder.processInput()
                        }
                        else -> throw IllegalStateException("Unknown state: ${com.xiaomi.onetrack.MiscHelpers.stateName(encoder.state)}")
                    }
                }
            }
            9 -> {
                val observer = task as OrientationObserver
                // Rotation is applied only while the observer's enabled flag is set; otherwise the
                // call is ignored.
                if (observer.enabled.get()) {
                    val zoomController = observer.provider.controller
                    zoomController.targetRotation = targetId
                    if (zoomController.preview.updateRotation(targetId)) {
                        zoomController.preview.updateSurface()
                    }

                    val config = zoomController.imageCapture
                    // The old target rotation must be read before updateRotation overwrites it,
                    // because the crop ratio is rotated by the difference between the two.
                    val currentRotation = (config.outputConfig as OutputConfig).getTargetRotation(0)
                    // The crop ratio changes only when the rotation actually changed and a ratio
                    // is set. Example: if the old rotation maps to 270 degrees and the new one to
                    // 90, abs(90 - 270) = 180 is passed to rotateAspectRatio.
                    if (config.updateRotation(targetId) && config.cropRatio != null) {
                        val rotationDegrees = getDisplayRotationDegrees(currentRotation)
                        config.cropRatio = ImageUtils.rotateAspectRatio(
                            Math.abs(getDisplayRotationDegrees(targetId) - rotationDegrees),
                            config.cropRatio
                        )
                    }

                    // The video stream is rebuilt only when its rotation really changed.
                    if (zoomController.videoCapture.updateRotation(targetId)) {
                        zoomController.videoCapture.updateStream()
                    }
                }
            }
            10 -> MiMotionHelper.getInstance().setPreferredRefreshRate(task as RefreshRateClient, targetId)
            11 -> {
                val frameLayout = task as FrameLayout
                // In right-to-left layouts the padding goes on the left, otherwise on the right,
                // so it always sits on the end edge.
                if (LayoutUtils.isRtl(frameLayout)) {
                    frameLayout.setPadding(targetId, 0, 0, 0)
                } else {
                    frameLayout.setPadding(0, 0, targetId, 0)
                }
            }
            12 -> (task as ResultListener).onResult(targetId)
            13 -> {
                for (session in task as MutableCollection<CaptureSession>) {
                    // Only targetId 5 has an effect; any other value walks the sessions and does
                    // nothing.
                    if (targetId == 5) {
                        // Holding the session lock keeps the opened check and the release of its
                        // surfaces together against other code using the same lock.
                        synchronized(session.lock) {
                            if (session.isOpened() && session.deferrableSurfaces != null) {
                                session.debugLog("Close DeferrableSurfaces for CameraDevice error.")
                                @Suppress("UNCHECKED_CAST")
                                for (releasable in session.deferrableSurfaces as List<Releasable>) {
                                    releasable.release()
                                }
                            }
                        }
                    }
                }
            }
            else -> {
                // Sends a tracking request and reports its outcome
                val str_url = task as String
                try {
                    if (PrivacyUtils.isPrivacyAgreed()) {
                        val signedRequestBuilder = SignedRequestBuilder(str_url)
                        val execute = RetrofitHelper.executeCall(signedRequestBuilder.build())
                        Logger.debug("NewsUtils", "tiktok track url: $str_url, result: $execute")

                        // android.util.Range is inclusive. 200–299 reports 1, 400–599 reports 4,
                        // and anything else reports 0, such as a 3xx code. Example: a 404 reports
                        // 4.
                        val reportState = when {
                            Range(200, 299).contains(execute.code) -> 1
                            Range(400, 599).contains(execute.code) -> 4
                            else -> 0
                        }

                        TrackReporter.reportRequestState(targetId, reportState)
                    } else {
                        // Without consent no request is sent and no state is reported for
                        // targetId.
                        Logger.debug("NewsUtils", "privacy is not agreed!")
                    }
                } catch (e2: UnknownHostException) {
                    Log.e("NewsUtils", "newsImpTrackOrClickTrack: get request UnknownHostException, ${e2.message}")
                    // Host lookup, connect and socket failures all report state 3.
                    TrackReporter.reportRequestState(targetId, 3)
                } catch (e3: ConnectException) {
                    Log.e("NewsUtils", "newsImpTrackOrClickTrack: get request ConnectException, ${e3.message}")
                    TrackReporter.reportRequestState(targetId, 3)
                } catch (e4: SocketException) {
                    Log.e("NewsUtils", "newsImpTrackOrClickTrack: get request SocketException, ${e4.message}")
                    TrackReporter.reportRequestState(targetId, 3)
                } catch (e5: SocketTimeoutException) {
                    Log.e("NewsUtils", "newsImpTrackOrClickTrack: get request SocketTimeoutException, ${e5.message}")
                    // Timeouts report 2, which keeps them apart from other network failures.
                    TrackReporter.reportRequestState(targetId, 2)
                } catch (e6: HttpException) {
                    Log.e("NewsUtils", "newsImpTrackOrClickTrack: get request HttpException, ${e6.message}}")
                    // HttpException reports 4, the same as a 4xx or 5xx response code.
                    TrackReporter.reportRequestState(targetId, 4)
                } catch (e7: Exception) {
                    Log.e("NewsUtils", "newsImpTrackOrClickTrack: get request error, ${e7.message}")
                    // Any other exception reports 0, the same state as an unexpected response
                    // code.
                    TrackReporter.reportRequestState(targetId, 0)
                }
            }
        }
    }
}
