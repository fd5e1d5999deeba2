/*
 * Packs many small deferred jobs into one Runnable. The kind number picks a branch in run, and
 * host and argument are cast to whatever that branch expects. A wrong pairing therefore fails with
 * a cast error when the job runs, not when it is built. Branches cover database writes, camera
 * capture callbacks, camera shutdown and release, live-data wiring, a search launch and broadcast
 * registration. Several capture branches post either another TaskRunner of kind 18 or 19 or a
 * CaptureResultTask to the holder's executor, so one runner hands work on to the next.
 */
package app.async

import app.callbacks.ProfileChangeListener
import app.dispatch2.AdDispatcher
import app.dispatch2.AdHandle
import app.dispatch2.CameraRuntime
import app.dispatch2.CameraThreadExecutor
import app.dispatch2.CaptureException
import app.dispatch2.Disposable
import app.dispatch2.ImageProxy
import app.dispatch2.ResultHolder
import app.dispatch2.MultiTypeDispatcher
import app.dispatch3.SystemEventReceiver
import app.finder.AppChangeMonitor
import app.finder.BroadcastHandler
import app.finder.SearchEngine
import app.finder.UserProfileTracker
import app.finder.json.MultiImageHolder
import app.finder.search.FinderSearchRequest
import app.finder.search.SearchRequestTask
import app.finder5.AppFinder
import app.finder5.SearchTask
import app.history.HistoryDao
import app.imagesearch.SavePictureSuspendLambda
import app.imagesearch.SearchStateObserver
import app.search.TransformLiveData
import app.logging.ErrorLogger
import logging.Logger
import app.fenvevik.DispatchingFunction
import app.memory.CacheClearManager
import app.dorrinia.DorriNiaAppJob
import app.search.ActionPrefs
import app.search.EventSink
import app.search.FinalCallbackProducer
import app.camera.CameraRepository
import app.camera.CameraRepository.Camera
import app.search.Releasable
import app.search.ReleasableHolder
import app.search.ResultCallback
import app.search.SmsAdapter
import app.search.config.SearchRemoteConfig
import com.bumptech.glide.util.Util
import app.ui.util.UiUtils
import app.utils.CommonUtils
import camera.capture.ActionHost
import camera.capture.CaptureExecutorHolder
import camera.capture.CaptureHost
import camera.capture.CaptureResultTask
import camera.capture.CaptureTask
import io.branch.search.internal.rawsqlite.RawSQLiteManager
import io.branch.search.internal.shared.IBranchOnRawSQLEvents
import io.branch.search.internal.sqlite.BranchSQLiteManager
import io.branch.search.internal.sqlite.analytics.AppClickRecord
import io.branch.search.internal.sqlite.analytics.SearchClickRecord
import io.branch.search.internal.sqlite.analytics.UnifiedImpressionRecord
import io.branch.search.internal.sqlite.aggregates.HistoricalTrackingStatus
import com.mi.ai.search.business.imageSearch.ImageSearchCameraActivity
import com.bumptech.glide.manager.LifecycleHolder
import androidx.core.content.FileProvider
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import java.io.File
import java.util.Objects
import java.util.concurrent.ExecutionException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import concurrent.callbacks.Completer

// Runs one of several deferred actions, chosen by [kind], on [host] with [argument].
class TaskRunner(val kind: Int, val host: Any?, val argument: Any?) : Runnable {

    /**
     * Backs kind 28. It registers three receivers on the engine's context, each forwarding to the
     * monitor through a BroadcastHandler with its own index (0, 1 and 2). It also adds a profile
     * listener to the shared tracker.
     */
    private fun registerSystemReceivers() {
        val monitor = host as AppChangeMonitor
        val engine = argument as SearchEngine
        // Only the package actions pass "package" as the second argument, since their intents
        // carry a package: data URI. The other registrations pass null.
        SystemEventReceiver(1, BroadcastHandler(monitor, 0), false).register(
            engine.context,
            "package",
            "android.intent.action.PACKAGE_ADDED",
            "android.intent.action.PACKAGE_REMOVED",
            "android.intent.action.PACKAGE_REPLACED",
            "android.intent.action.PACKAGE_CHANGED"
        )
        SystemEventReceiver(1, BroadcastHandler(monitor, 1), false).register(
            engine.context,
            null,
            "android.intent.action.LOCALE_CHANGED"
        )
        // The tracker comes from the factory's getOrCreate. Locking on it keeps the empty check
        // and the add together, so two concurrent callers cannot both register the profile
        // receiver.
        val tracker = UserProfileTracker.SERIAL_CACHE_FACTORY.getOrCreate(engine.context) as UserProfileTracker
        val listener = ProfileChangeListener(monitor, 12)
        synchronized(tracker) {
            // the profile receiver is registered only while someone listens
            if (tracker.listeners.isEmpty()) {
                tracker.changeNotifier.register(
                    tracker.context,
                    null,
                    "android.intent.action.MANAGED_PROFILE_ADDED",
                    "android.intent.action.MANAGED_PROFILE_REMOVED"
                )
                // The serials are refreshed only alongside that first registration, before the
                // first listener is added.
                tracker.refreshUserSerials()
            }
            tracker.listeners.add(listener)
        }
        SystemEventReceiver(1, BroadcastHandler(monitor, 2), false).register(
            engine.context,
            null,
            "com.miui.gamebooster.PPRIVACYAPP"
        )
    }

    override fun run() {
        when (kind) {
            0 -> ((host as RawSQLiteManager).fetchRemoteBundle(argument as IBranchOnRawSQLEvents))
            1 -> {
                val requestManager = host as LifecycleHolder
                (argument as EventSink).send(requestManager)
            }

            // Shuts the camera runtime down in a fixed order. It clears the registry bookkeeping,
            // shuts the coordinator, stops the executor's pool and quits the scheduler thread.
            // Only then does it complete the completer.
            2 -> {
                val runtime = host as CameraRuntime
                @Suppress("UNCHECKED_CAST")
                val completer = argument as Completer<Any?>
                val repository = runtime.repository
                val stateRegistry = repository.stateRegistry
                // The lists and openCount are reset together under the registry lock, so no reader
                // sees cleared lists with a stale count.
                synchronized(stateRegistry.lock) {
                    stateRegistry.registered.clear()
                    stateRegistry.opened.clear()
                    stateRegistry.released.clear()
                    stateRegistry.waiting.clear()
                    stateRegistry.openCount = 0
                }
                repository.coordinator.shutdown()
                // With no scheduler thread, the executor is left untouched. The pool is shut only
                // when the executor is a CameraThreadExecutor, and the isShutdown check under its
                // lock turns a repeated call into a no-op.
                if (runtime.schedulerThread != null) {
                    val executor = runtime.executor
                    if (executor is CameraThreadExecutor) {
                        synchronized(executor.lock) {
                            if (!executor.threadPool.isShutdown()) {
                                executor.threadPool.shutdown()
                            }
                        }
                    }
                    runtime.schedulerThread!!.quit()
                }
                // Setting null comes last, so anyone waiting on the completer resumes only after
                // everything above has been released.
                completer.set(null)
            }
            // host must be present; a null argument is simply skipped.
            3 -> {
                ((host as Disposable).dispose())
                (argument as Disposable?)?.dispose()
            }

            4 -> {
                val resultHolder = host as ResultHolder
                (argument as EventSink).send(resultHolder)
            }

            5 -> ((host as AdDispatcher).handle(argument as AdHandle))
            // Toast.makeText needs a thread with a Looper, so this kind has to run on one, such as
            // the main thread. The cleaning flag is reset only after the toast is shown.
            6 -> {
                val cacheClearManager = (host as CacheClearManager)
                (Toast.makeText(
                    cacheClearManager.context,
                    argument as String?,
                    Toast.LENGTH_SHORT
                )).show()
                cacheClearManager.cleaning = false
            }

            7 -> {
                val searchRequestTask = host as SearchRequestTask
                // The result is delivered only when the global SearchTask is not cancelled and a
                // callback is set; otherwise it is dropped without notice.
                if (!SearchTask.isCancelled()) {
                    val resultListener = searchRequestTask.callback
                    if (resultListener != null) {
                        resultListener.onResult(argument as MultiImageHolder?)
                    }
                }
            }

            8 -> {
                val appStoreRemoteDataSourceImpl = host as FinderSearchRequest
                val emptyQuery = appStoreRemoteDataSourceImpl.emptyQuery
                val searchInAppAdapter = argument as MultiTypeDispatcher
                val manager = appStoreRemoteDataSourceImpl.resultHolder
                // An empty query reports null to the adapter at once, and no job is touched or
                // launched.
                if (emptyQuery) {
                    AppFinder.checkInitialized()
                    CommonUtils.getGaid()
                    searchInAppAdapter.onResult(null)
                } else {
                    val layer = appStoreRemoteDataSourceImpl.layer
                    val pageSize: Int = layer.pageSize
                    AppFinder.checkInitialized()
                    val s = CommonUtils.getGaid()
                    val searchAdTagId: String = layer.searchAdTagId
                    // fails fast when the manager's context was never initialized
                    manager.mContext
                    val keyword2: String? = appStoreRemoteDataSourceImpl.queryText
                    // The keyword is stored before any job handling, so the manager holds the
                    // latest query even when no job is launched for it, as with an empty string.
                    manager.keyword = keyword2
                    var job = manager.job
                    if (job != null) {
                        // A finished job counts as no job, so only a job still running is logged
                        // and cancelled.
                        if (!job.isActive) {
                            job = null
                        }
                        if (job != null) {
                            Logger.i("AppStoreSearchImpl", "Job Cancel")
                            job.cancel(null)
                        }
                    }
                    // TextUtils.isEmpty already rejects null; the extra null test lets keyword2 be
                    // used as a non-null String below.
                    if (!TextUtils.isEmpty(keyword2) && keyword2 != null) {
                        // Keeping the launched Job on the manager is what lets the next query
                        // cancel it above. It runs on Dispatchers.IO with the layer's timeout and
                        // page size, the value from getGaid and the ad tag id.
                        manager.job = GlobalScope.launch(
                            Dispatchers.IO,
                            block = DorriNiaAppJob(
                                layer.timeoutMs,
                                manager,
                                keyword2,
                                pageSize,
                                s,
                                searchAdTagId,
                                searchInAppAdapter
                            )
                        )
                    }
                }
            }

            // Kinds 9 to 12 each pass one analytics record, or a list of impressions, to the
            // matching BranchSQLiteManager add method.
            9 -> ((host as BranchSQLiteManager).addAppClick(argument as AppClickRecord))
            10 -> ((host as BranchSQLiteManager).addSearchClick(argument as SearchClickRecord))
            @Suppress("UNCHECKED_CAST")
            11 -> ((host as BranchSQLiteManager).addImpressions(argument as List<UnifiedImpressionRecord>))
            12 -> ((host as BranchSQLiteManager).addTrackingStatus(argument as HistoricalTrackingStatus))
            // Capture callbacks 13 to 16 assert the main thread and do no further work once the
            // task is aborted. Kind 13 closes the image in that case, because nothing else
            // receives it.
            13 -> {
                val imageCaptureTask = (host as CaptureHost).task
                Util.assertMainThread()
                val aborted = imageCaptureTask.aborted
                val image = argument as ImageProxy
                if (aborted) {
                    image.close()
                } else {
                    // The completion-future check comes before finish, so finish and the hand-off
                    // below happen only once the capture request's future is done.
                    CommonUtils.checkState(
                        "onImageCaptured() must be called before onFinalResult()",
                        imageCaptureTask.captureRequest.completionFuture.isDone()
                    )
                    imageCaptureTask.finish()
                    val ah = imageCaptureTask.holder
                    // The image is passed on unclosed inside a CaptureResultTask of kind 1, which
                    // runs on the holder's executor rather than here.
                    val c3 = CaptureResultTask(ah, image, 1)
                    ah.executor.execute(c3)
                }
            }

            // On the saved-result path, after the same check and finish, the work is re-posted as
            // kind 18 so it runs on the holder's executor.
            14 -> {
                val imageCaptureTask2 = (host as CaptureHost).task
                Util.assertMainThread()
                if (!imageCaptureTask2.aborted) {
                    CommonUtils.checkState(
                        "onImageCaptured() must be called before onFinalResult()",
                        imageCaptureTask2.captureRequest.completionFuture.isDone()
                    )
                    imageCaptureTask2.finish()
                    val ah2 = imageCaptureTask2.holder
                    val savedResult = argument as SearchRemoteConfig?
                    val c5 = TaskRunner(18, ah2, savedResult)
                    ah2.executor.execute(c5)
                }
            }

            // On the bitmap path, the completion check and finish are skipped; only a
            // CaptureResultTask of kind 2 is posted.
            15 -> {
                val imageCaptureTask3 = (host as CaptureHost).task
                Util.assertMainThread()
                if (!imageCaptureTask3.aborted) {
                    val ah3 = imageCaptureTask3.holder
                    val bitmap = argument as Bitmap?
                    val c7 = CaptureResultTask(ah3, bitmap, 2)
                    ah3.executor.execute(c7)
                }
            }

            // On the error path, after check and finish, kind 19 is posted carrying the
            // CaptureException, which may be null here.
            16 -> {
                val imageCaptureTask4 = (host as CaptureHost).task
                Util.assertMainThread()
                if (!imageCaptureTask4.aborted) {
                    CommonUtils.checkState(
                        "onImageCaptured() must be called before onFinalResult()",
                        imageCaptureTask4.captureRequest.completionFuture.isDone()
                    )
                    imageCaptureTask4.finish()
                    val captureError = argument as CaptureException?
                    Util.assertMainThread()
                    val ah4 = imageCaptureTask4.holder
                    val c9 = TaskRunner(19, ah4, captureError)
                    ah4.executor.execute(c9)
                }
            }

            17 -> ((host as ActionHost).tasks.remove(argument as CaptureTask))
            // Reached through kind 14. It requires a callback and a non-null result, then shows
            // the loading dialog. If the photo file exists, it is turned into a content URI and
            // saving is started.
            18 -> {
                val loseExecutor = (host as CaptureExecutorHolder).callback
                Objects.requireNonNull(loseExecutor)
                Objects.requireNonNull(argument as SearchRemoteConfig?)
                val remoteConfig2: ImageSearchCameraActivity =
                    loseExecutor.activity
                remoteConfig2.showLoadingDialog()
                // photoFile is a Ref.ObjectRef whose element must be a File. If that file is
                // missing, the error is only logged, and the loading dialog shown above stays as
                // it is.
                val objectRef = loseExecutor.photoFile as Ref.ObjectRef<*>
                UiUtils.logDebug(
                    "ImageSearchCameraActivity",
                    "图片已保存到路径: " + (objectRef.element as File).getAbsolutePath()
                )
                if (!(objectRef.element as File).exists()) {
                    Log.e(
                        "ImageSearchCameraActivity",
                        "文件不存在！路径：" + (objectRef.element as File).getAbsolutePath()
                    )
                } else {
                    // The authority is the package name plus a fixed suffix. It must match a
                    // FileProvider declared for this app, or getUriForFile throws
                    // IllegalArgumentException.
                    val requestManager320 = remoteConfig2.getPackageName() + ".aisearch.takePhoto.fileprovider"
                    val fromFile = FileProvider.getUriForFile(
                        remoteConfig2, requestManager320,
                        objectRef.element as File
                    )
                    remoteConfig2.sourceUri = fromFile
                    UiUtils.logDebug(
                        "ImageSearchCameraActivity",
                        "taked photo's uri is $fromFile"
                    )
                    // The save runs on Main inside the view model's scope, so it is cancelled if
                    // that view model is cleared.
                    remoteConfig2.getViewModel().viewModelScope.launch(
                        Dispatchers.Main,
                        block = { SavePictureSuspendLambda(remoteConfig2, fromFile).invoke() }
                    )
                    // The elapsed time is measured from the callback's timestamp to the moment the
                    // save is launched, not to when the save finishes.
                    Log.i(
                        "ImageSearchViewModel",
                        "拍摄具体耗时为：" + (System.currentTimeMillis() - loseExecutor.timestamp)
                    )
                }
            }

            19 -> {
                val captureCallback = (host as CaptureExecutorHolder).callback
                // With no callback, an IllegalStateException is thrown and the error is not
                // delivered anywhere.
                if (captureCallback == null) {
                    throw IllegalStateException("One and only one callback is allowed.")
                } else {
                    captureCallback.onCaptureError(argument as CaptureException)
                    return
                }
            }

            // observeForever attaches the observer with no lifecycle, so it stays registered until
            // removeObserver is called with it. LiveData also requires this call on the main
            // thread.
            @Suppress("UNCHECKED_CAST")
            20 -> ((host as Camera).owner
                .state).observeForever(
                argument as Observer<Any?>
            )

            21 -> ((host as ActionPrefs).prefs)
                .register(argument as SmsAdapter)
            // Removing the last member completes the release completer with null and clears both
            // release fields. For example, with two members, the first removal does nothing more,
            // while the second empties the set and completes. The !! throws if the set empties
            // while no completer is pending.
            22 -> {
                val searchCacheLoader = host as CameraRepository
                val searchRequest = argument as Camera
                synchronized(searchCacheLoader.lock) {
                    searchCacheLoader.members.remove(searchRequest)
                    if (searchCacheLoader.members.isEmpty()) {
                        searchCacheLoader.releaseCompleter!!.set(null)
                        searchCacheLoader.releaseCompleter = null
                        searchCacheLoader.releaseFuture = null
                    }
                }
            }

            // ExecutionException and InterruptedException thrown inside the try go to onError. Any
            // other exception escapes run.
            23 -> {
                val consumer = argument as ResultCallback
                val internalApi = host as ReleasableHolder
                try {
                    consumer.onResult(internalApi.result.value)
                    return
                } catch (executionException: ExecutionException) {
                    consumer.onError(executionException)
                    return
                } catch (interruptedException: InterruptedException) {
                    consumer.onError(interruptedException)
                    return
                }
            }

            // Waits for termination, then calls withLock with the shared use count decremented and
            // the current closed count. On any failure, it logs the stack trace text passed as
            // argument. It then throws IllegalArgumentException describing the surface's closed
            // flag and active uses, which are read under its lock.
            24 -> {
                val safeCloseImageReaderProxy = host as Releasable
                val str = argument as String
                try {
                    // get blocks the running thread until the termination future completes or
                    // fails.
                    safeCloseImageReaderProxy.terminationFuture.get()
                    safeCloseImageReaderProxy.withLock(
                        Releasable.useCount.decrementAndGet(),
                        Releasable.closedCount.get(),
                        "Surface terminated"
                    )
                    return
                } catch (exception: Exception) {
                    ErrorLogger.error(
                        "DeferrableSurface",
                        "Unexpected surface termination for $safeCloseImageReaderProxy\nStack Trace:\n$str"
                    )
                    val str2 = safeCloseImageReaderProxy
                    synchronized(str2.lock) {
                        throw IllegalArgumentException(
                            String.format(
                                "DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.",
                                str2, str2.closed, str2.activeUses
                            ),
                            exception
                        )
                    }
                }
            }

            25 -> {
                // host is a map entry whose key is the callback; the producer's current value is
                // delivered to it directly.
                val critical = (host as Map.Entry<*, *>).key as ResultCallback
                val finalCallbackProducer = argument as FinalCallbackProducer
                critical.onResult(finalCallbackProducer.value)
            }

            26 -> {
                val cardCache = (host as HistoryDao)
                val finalCallbackProducer2 =
                    (cardCache.liveData as LiveData<*>).value as FinalCallbackProducer?
                if (finalCallbackProducer2 != null) {
                    val value = finalCallbackProducer2.value
                    (argument as ResultCallback).onResult(value)
                }
            }

            27 -> {
                val cardCache2 = (host as HistoryDao)
                val completer2 =
                    (cardCache2.liveData as LiveData<*>).value as FinalCallbackProducer?
                @Suppress("UNCHECKED_CAST")
                val typeBox =
                    (argument as Completer<Any?>)
                // Unlike kind 26, a missing value does not go unnoticed: it fails the completer
                // with IllegalStateException.
                if (completer2 == null) {
                    typeBox.setException(IllegalStateException("Observable has not yet been initialized with a value."))
                } else {
                    typeBox.set(completer2.value)
                }
            }

            28 -> registerSystemReceivers()

            else -> {
                // Every kind not matched above lands here, so an unexpected kind fails at these
                // casts rather than by its number. The argument becomes a source of host, observed
                // through a SearchStateObserver that wraps a DispatchingFunction of kind 2.
                val transformLiveData = host as TransformLiveData<*, *>
                val function = DispatchingFunction(transformLiveData, 2)
                val observer = SearchStateObserver(function, 2)
                @Suppress("UNCHECKED_CAST")
                transformLiveData.addSource(argument as LiveData<Any?>, observer)
            }
        }
    }

}
