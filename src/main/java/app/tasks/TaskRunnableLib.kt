/*
 * Runs one job chosen by kind, and every branch casts target to its own type, so kind and target
 * must match. Most kinds run once and return. Kind 6 keeps taking tasks from a task runner until
 * none is left. Kind 26 reposts itself on every animation frame until its scroll stops. The image
 * branches read and write the search screen's fields directly, and each job's results go back
 * through that screen's view model, executor or dialog.
 */
package app.tasks

import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import adschedule.AdScheduler
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import cache.CropCapture
import callbacks.TaskContinuation
import com.mi.ai.search.business.imageSearch.crop.cropview.CropImageView
import com.mi.ai.search.business.imageSearch.searchresult.ImageSearchResultActivity
import cropping.CropImageTask
import cropping.UriTask
import app.dispatch.MultiTaskHandler
import imagesearch.ImageSearchObserver
import app.loading.LoadingDialog
import tasksource.PendingTaskSource
import java.io.ByteArrayOutputStream
import java.util.Date
import java.util.concurrent.RejectedExecutionException
import androidx.core.widget.ListViewAutoScrollHelper
import okhttp3.internal.concurrent.TaskRunner

/**
 * Code of other versions run as TaskRunnable's kinds 6, 12, 20, 21, 26 and 27 (served libraries' runnables on their private members) and kinds 2 and 3 (another image search result
 * screen's crop-then-search and auto-crop) and 15 (an ad schedule run over a task source); nothing in
 * the project creates those kinds (the tree creates 0, 11 and 28). Kept here whole, left out of the build.
 */
class TaskRunnableLib(@JvmField val target: Any?, @JvmField val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            2 -> {
                val task = target as UriTask
                val capture = task.capture as CropCapture
                val activity = capture.activity as ImageSearchResultActivity
                val searchUri = task.uri as Uri
                // Show cropped image to user
                activity.showCropImage(searchUri)

                // Process image byte array for search
                val bitmap = capture.bitmap as Bitmap?
                val byteArray = try {
                    // use closes the stream whether compress succeeds or throws; quality 95 sets
                    // the JPEG compression level.
                    ByteArrayOutputStream().use { outputStream ->
                        bitmap!!.compress(Bitmap.CompressFormat.JPEG, 95, outputStream)
                        outputStream.toByteArray()
                    }
                } catch (e: Exception) {
                    Logger2.error("ImageSearchResultActivity", "Failed to convert bitmap to byte array", e)
                    // Any failure, including a null bitmap hitting !!, sends an empty array, so
                    // the search below is still submitted.
                    ByteArray(0)
                }

                // Initialize search observer if needed
                if (activity.mImageSearchObserver == null) {
                    activity.mImageSearchObserver = ImageSearchObserver(activity.mSearchType, activity)
                }

                // Observe search results and trigger search
                val liveData = activity.queryViewModel.liveData
                liveData.observe(activity, activity.mImageSearchObserver!!)
                activity.queryViewModel.submitImage(activity.mSearchType, searchUri, byteArray)
            }
            3 -> {
                Log.i("CropImageView", "\u81ea\u52a8\u88c1\u526a\u5f00\u59cb")
                val cropView = target as CropImageView
                val activity = cropView.searchActivity
                // Runs only while the screen is present, auto-crop was not skipped and the
                // lifecycle is RESUMED; a crop posted after the screen paused does nothing.
                if (activity != null && !cropView.autoCropSkipped &&
                    (activity.lifecycle as LifecycleRegistry).currentState == Lifecycle.State.RESUMED
                ) {
                    // Search type 3 is moved to 1 and the question text and result view are reset
                    // before cropping starts.
                    if (activity.mSearchType == 3) {
                        activity.mSearchType = 1
                        activity.mSearchQuestion.setTextColor(activity.getColor(2131100246))
                        activity.mSearchQuestion.text = activity.getString(2131951777)
                        activity.mQuestionResultView.visibility = View.GONE
                    }
                    // The loading dialog is built once and reused on later runs.
                    if (activity.mLoadingDialog == null) {
                        val message = activity.getString(2131951776)
                        activity.mLoadingDialog = LoadingDialog(activity, message, activity)
                    }
                    activity.mLoadingDialog?.show()
                    val cropImageView = activity.mCropView
                    val imageUri = activity.mImageUri
                    val callback = TargetCallback(activity, 5)
                    // Load state and progress are reset to 0 before the crop task is queued.
                    cropImageView.loadState = 0
                    cropImageView.loadProgress = 0
                    try {
                        cropImageView.mExecutor.submit(CropImageTask(cropImageView, imageUri, callback, 0))
                    } catch (e: RejectedExecutionException) {
                        e.printStackTrace()
                    }
                }
            }
            // Does nothing unless shouldRun() is true. Date.before is strict, so with nextAllowed
            // at 10:00 a run at 9:59 only reschedules, while a run at exactly 10:00 goes on to
            // combine the primary and fallback tasks.
            15 -> {
                val scheduler = target as AdScheduler
                if (scheduler.shouldRun()) {
                    val schedule = scheduler.scheduleStore.load()
                    val currentTime = System.currentTimeMillis()
                    val current = Date(currentTime)
                    if (current.before(schedule.nextAllowed)) {
                        scheduler.scheduleNext()
                    } else {
                        val source = scheduler.source as PendingTaskSource
                        val primary = source.primary()
                        val fallback = source.fallback()
                        val combined = Logger2.zip(primary, fallback)
                        val resolved = TaskContinuation(scheduler, primary, fallback, 10)
                        val executor = scheduler.executor
                        val resolvedTask = combined.withFallback(executor, resolved)
                        Logger2.whenComplete(resolvedTask).onFinish(
                            executor,
                            MultiTaskHandler(
                                16,
                                scheduler,
                                resolvedTask
                            )
                        )
                    }
                }
            }
            // Each pass takes the next task under the runner's lock; a null task returns and ends
            // the loop on this thread.
            6 -> while (true) {
                val dispatcher = target as TaskRunner
                val task = synchronized(dispatcher) {
                    dispatcher.awaitTaskToRun()
                } ?: return
                val queue = task.queue!!
                val loggable = TaskRunner.logger.isLoggable(Level.FINE)
                val startNs: Long
                if (loggable) {
                    startNs = System.nanoTime()
                    TaskLogger.log(task, queue, "starting")
                } else {
                    // -1 is never read, because every later use of startNs is guarded by loggable.
                    startNs = -1L
                }
                try {
                    // On a throw this runnable is handed back to the backend, so another thread
                    // carries on the loop; the failure is logged in the finally and then rethrown
                    // out of run.
                    dispatcher.runTask(task)
                } catch (e: Throwable) {
                    try {
                        // Hand the loop to another thread before propagating the failure
                        dispatcher.backend.execute(this)
                        throw e
                    } finally {
                        if (loggable) {
                            TaskLogger.log(
                                task, queue,
                                "failed a run in " + TaskLogger.formatDuration(System.nanoTime() - startNs)
                            )
                        }
                    }
                }
                if (loggable) {
                    TaskLogger.log(
                        task, queue,
                        "finished run in " + TaskLogger.formatDuration(System.nanoTime() - startNs)
                    )
                }
            }
            // The posted flag is cleared first so that a later settle can post this runnable
            // again.
            12 -> {
                val settlingTracker = target as OverlayManager
                settlingTracker.isSettlingPosted = false
                val sheetBehavior =
                    settlingTracker.behavior as com.google.android.material.bottomsheet.BottomSheetBehavior<*>
                val dragHelper = sheetBehavior.viewDragHelper
                if (dragHelper != null && dragHelper.continueSettling(true)) {
                    settlingTracker.continueSettlingToState(settlingTracker.targetState)
                } else if (sheetBehavior.state == 2) {
                    sheetBehavior.setStateInternal(settlingTracker.targetState)
                }
            }
            // The pending value is taken and reset to NOT_SET under the lock, so the next
            // postValue schedules a new dispatch; setValue then runs outside the lock.
            20 -> {
                val liveData = target as LiveData<Any?>
                val pending = synchronized(liveData.mDataLock) {
                    val data = liveData.mPendingData
                    liveData.mPendingData = LiveData.NOT_SET
                    data
                }
                liveData.setValue(pending)
            }
            // Ends the grace period before gcFragments, which works on the adapter's fragments
            // once that flag is false.
            21 -> {
                val adapter = target as FragmentStateAdapter
                adapter.mIsInGracePeriod = false
                adapter.gcFragments()
            }
            // After a reset the scroller's start time and delta time are both set to now. Action 3
            // is MotionEvent.ACTION_CANCEL, sent once so the target drops its own touch handling.
            26 -> {
                val helper = target as ListViewAutoScrollHelper
                if (helper.mAnimating) {
                    val scroller = helper.mScroller
                    if (helper.mNeedsReset) {
                        helper.mNeedsReset = false
                        val now = AnimationUtils.currentAnimationTimeMillis()
                        scroller.mStartTime = now
                        scroller.mStopTime = -1L
                        scroller.mDeltaTime = now
                        scroller.mStopValue = 0.5f
                    }
                    if (scroller.mStopTime > 0L &&
                        AnimationUtils.currentAnimationTimeMillis() > scroller.mStopTime + scroller.mEffectiveRampDown ||
                        !helper.shouldAnimate()
                    ) {
                        helper.mAnimating = false
                    } else {
                        val targetView = helper.mTarget
                        if (helper.mNeedsCancel) {
                            helper.mNeedsCancel = false
                            val uptime = SystemClock.uptimeMillis()
                            val event = MotionEvent.obtain(uptime, uptime, 3, 0.0f, 0.0f, 0)
                            targetView.onTouchEvent(event)
                            event.recycle()
                        }
                        if (scroller.mDeltaTime == 0L) {
                            throw RuntimeException("Cannot compute scroll delta before calling start()")
                        }
                        val currentTime = AnimationUtils.currentAnimationTimeMillis()
                        val value = scroller.getValueAt(currentTime)
                        val elapsed = currentTime - scroller.mDeltaTime
                        scroller.mDeltaTime = currentTime
                        // The step is elapsed time times 4v - 4v² times the target velocity: v =
                        // 0.5 gives a factor of 1, so 16 ms at velocity 2 scrolls 32 pixels, while
                        // v = 0 or 1 gives no movement.
                        val delta = (elapsed * (value * 4.0f + -4.0f * value * value) * scroller.mTargetVelocityY).toInt()
                        helper.scrollTargetBy(0, delta)
                        // Reposting on the next animation frame continues the scroll until the
                        // check above clears mAnimating.
                        targetView.postOnAnimation(this)
                    }
                }
            }
            // Registers the request manager as a listener on its own lifecycle.
            27 -> {
                val requestManager = target as RequestManager
                requestManager.lifecycle.addListener(requestManager)
            }
        }
    }
}
