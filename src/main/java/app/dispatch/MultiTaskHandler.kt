/*
 * Bundles many unrelated callback implementations into one class. Each instance holds an integer
 * kind plus two untyped values, target and argument, and every interface method casts those two
 * values to the types its callback needs, then forwards them or acts on them. Where one interface
 * method serves several callbacks, kind picks the branch. The kind given at construction must
 * therefore match what was stored in target and argument, or a cast throws ClassCastException when
 * the callback fires. The work covers component factories, batched event loading from SQLite, ad
 * cache filling, camera capture and surface setup, remote-config fetch bookkeeping, realtime
 * connection handling and media listener relays. No state is kept between calls beyond the three
 * constructor values.
 */
package app.dispatch

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.SystemClock
import android.os.Trace
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import camera.CameraCore
import camera.CameraUpdate
import camera.ImageCaptureHolder
import camera.InitRunnable
import camera.OutputInfo
import camera.OutputInfoListener
import camera.SurfaceRequest
import cameraimpl.CaptureConfig
import cameraimpl.CaptureManager
import cameraimpl.MutableTagBundle
import cameraimpl.SessionBuilder
import cameraimpl.UpdateEvent
import cameraimpl.UpdateListener
import capture.CaptureCore
import ads.columbus.ColumbusAdComponent
import ads.columbus.ContainerCallback as ColumbusLoadListener
import com.google.android.gms.internal.measurement.MultiKindTask
import futureutils.AnyFuture
import com.google.firebase.FirebaseCommonRegistrar
import com.google.firebase.components.b_2
import com.google.firebase.components.MultiKindInsetsListener
import com.mi.ai.search.business.imageSearch.ImageSearchCameraActivity
import com.mi.appfinder.common.bean.AdRequestBean
import com.mi.appfinder.common.bean.FinderContainer
import com.xiaomi.miglobaladsdk.appopenad.AppOpenAdManager
import com.xiaomi.miglobaladsdk.internal.Mdsdmmems.Mmmdded
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd
import com.zeus.gmc.sdk.mobileads.columbus.ad.videoads.player.c2oc2i
import com.zeus.gmc.sdk.mobileads.columbus.ad.videoads.player.cicc2iiccc
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.FlagSet
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.Player
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.text.Cue
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.text.CueGroup
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.util.ListenerSet
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.analytics.AnalyticsListener
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import com.zeus.gmc.sdk.mobileads.columbus.internal.cccoo22o2.c2oicci2
import configerrors.ServerException
import configerrors.ThrottledException
import consumers.EventSink
import consumers.SinkEvent
import camera.capture.ComponentContainer
import functions.Action
import concurrent.callbacks.Completer
import concurrent.callbacks.CompleterHandler
import futureutils.AsyncFunction
import futureutils.FutureUtils
import futureutils.ImmediateFuture
import health.DropReason
import io.branch.search.internal.sqlite.BatchConsumer
import io.branch.search.internal.sqlite.BranchSQLiteManager
import io.branch.search.ui.Image
import io.branch.search.internal.sqlite.LocalTable
import io.branch.search.internal.sqlite.TableWriter
import java.io.IOException
import java.net.HttpURLConnection
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import com.google.common.collect.ImmutableList
import logging.Logger
import app.ads2.TimedContainer
import app.ads2.MediationComponent
import app.ads2.ContainerCallback as MediationLoadListener
import opengl.GlChecks
import opengl.InputFormat
import persistence.DatabaseFunction
import persistence.EventStore
import persistence.Metadata
import persistence.PersistedEvent
import app.core.Priority
import processing.ProcessingNode
import processing.StillCaptureRequest
import remoteconfig.ConfigCache
import remoteconfig.ConfigContainer
import remoteconfig.ConfigMetadata
import remoteconfig.FetchHandler
import remoteconfig.RealtimeHttpClient
import results.Done
import runnables.GuardedRunnable
import scheduling.Uploader
import synchronization.CriticalSection
import transport.BackendEntry as TransportContext
import v4.SuccessContinuation
import com.google.android.gms.tasks.Task
import v4.TaskContinuation
import versions.LibraryVersion
import video.StreamUpdateCallback
import video.VideoCaptureUseCase
import work.ForegroundTask
import workutil.CancelFlagRunnable
import workutil.DirectExecutor

/**
 * Constructing an instance never checks its values. target and argument have no fixed type and are
 * cast at each use, so a mismatched combination fails only when the matching callback runs.
 */
class MultiTaskHandler(val kind: Int, val target: Any, val argument: Any) :
    c2oicci2.c2oc2o, INativeAd.IOnAdDismissedListener, ListenerSet.IterationFinishedEvent<AnalyticsListener>,
    ListenerSet.Event<AnalyticsListener>, CompleterHandler, UpdateListener, BatchConsumer, MediationLoadListener, CriticalSection,
    DatabaseFunction, OutputInfoListener, com.google.firebase.components.d_2, io.branch.search.internal.image.ImageLoader.ErrorCallback,
    SuccessContinuation, TaskContinuation, AsyncFunction, ColumbusLoadListener, EventSink
{
    // Builds the variant used by the else branch of attachCompleter. Kind 20 is none of the values
    // 1, 3, 18 or 19 matched there, so the executor and action given here are cast back to
    // ExecutorService and Action.
    constructor(target: ExecutorService, argument: Action) : this(20, target, argument)

    // Fans one event out to two sinks in order, target first and then argument. If the first
    // accept throws, the second sink never sees the event.
    override fun accept(intent: SinkEvent) {
        (target as EventSink).accept(intent)
        (argument as EventSink).accept(intent)
    }

    // With kind 11 this builds a LibraryVersion from the Context read out of the container. Any
    // other kind delegates through the f member of the b_2 argument inside a systrace section
    // named by target.
    override fun k(loader: ComponentContainer): Any? {
        when (kind) {
            11 -> {
                val context = loader.get(Context::class.java) as Context
                val componentRegistrar = argument as MultiKindInsetsListener
                // Stays empty when no branch assigns it, for example when no installer is reported
                // or no device type matches, so the LibraryVersion then carries an empty value.
                var version = ""

                when (componentRegistrar.g) {
                    17 -> {
                        // Device features are checked in a fixed order, so a device that reports
                        // several types gets the first match: television, then watch, automotive
                        // and embedded. A device matching none gives an empty string.
                        version = if (context.packageManager.hasSystemFeature("android.hardware.type.television")) {
                            "tv"
                        } else if (context.packageManager.hasSystemFeature("android.hardware.type.watch")) {
                            "watch"
                        } else if (context.packageManager.hasSystemFeature("android.hardware.type.automotive")) {
                            "auto"
                        } else if (context.packageManager.hasSystemFeature("android.hardware.type.embedded")) {
                            "embedded"
                        } else {
                            ""
                        }
                    }

                    15 -> {
                        // The safe calls turn a null applicationInfo into an empty string instead
                        // of a NullPointerException.
                        version = context.applicationInfo?.targetSdkVersion?.toString() ?: ""
                    }

                    16 -> {
                        version = context.applicationInfo?.minSdkVersion?.toString() ?: ""
                    }

                    else -> {
                        // getInstallerPackageName returns null when the installer is unknown, and
                        // version then stays empty.
                        val installerPackageName = context.packageManager.getInstallerPackageName(context.packageName)
                        if (installerPackageName != null) {
                            version = LibraryVersion.safeValue(installerPackageName)
                        }
                    }
                }
                // target supplies the name half of the pair, and the branch above supplies the
                // value.
                return LibraryVersion(target as String, version)
            }
            else -> {
                val sectionName = target as String
                val replaceCallback = argument as b_2
                return try {
                    // endSection sits in finally, so it is paired with this beginSection even when
                    // the delegated call throws, which keeps trace sections balanced.
                    Trace.beginSection(sectionName)
                    replaceCallback.f.k(loader)
                } finally {
                    Trace.endSection()
                }
            }
        }
    }

    // Hands one batch of rows, together with the table entry carried in argument, to the manager
    // held in target.
    override fun accept(items: List<*>) {
        (target as BranchSQLiteManager).copyTableIntoRaw(argument as Map.Entry<LocalTable, TableWriter>, items)
    }

    // Loads up to loadBatchSize persisted events for the context in argument and tops up the batch
    // from the other priorities. It then reads the metadata rows for all loaded ids in one query
    // and rebuilds each affected event with that metadata attached.
    override fun applyTo(input: Any?): Any? {
        val database = input as SQLiteDatabase
        val store = target as EventStore
        val config = store.config
        val context = argument as TransportContext
        val events = store.loadEvents(database, context, config.loadBatchSize)
        // Fill the remaining batch space with events of the other priorities
        for (priority in Priority.values()) {
            // The context's own priority was loaded above, so it is skipped here.
            if (priority != context.priority) {
                // Example: with a batch size of 100 and 70 events already loaded, the next
                // priority is asked for at most 30 events.
                val remaining = config.loadBatchSize - events.size
                // Stops as soon as the batch is full, so no later priority is queried with a zero
                // or negative limit.
                if (remaining <= 0) {
                    break
                }
                events.addAll(store.loadEvents(database, context.withPriority(priority), remaining))
            }
        }
        // Groups metadata rows by event id, so each event is rebuilt only once, however many rows
        // it has.
        val metadataByEvent = HashMap<Long, MutableSet<Metadata>>()
        // Commas go only between ids: ids 4, 9 and 12 give event_id IN (4,9,12).
        val builder = StringBuilder("event_id IN (")
        for (index in 0 until events.size) {
            builder.append((events[index] as PersistedEvent).id)
            if (index < events.size - 1) {
                builder.append(',')
            }
        }
        builder.append(')')
        val cursor = database.query(
            "event_metadata", arrayOf("event_id", "name", "value"), builder.toString(),
            null, null, null, null
        )
        // The cursor is closed in finally, so it is released even if reading a row throws.
        try {
            while (cursor.moveToNext()) {
                val eventId = cursor.getLong(0)
                // The set is created the first time an id appears, and later rows for the same
                // event are added to it.
                var set = metadataByEvent[eventId]
                if (set == null) {
                    set = HashSet()
                    metadataByEvent[eventId] = set
                }
                set.add(Metadata(cursor.getString(1), cursor.getString(2)))
            }
        } finally {
            cursor.close()
        }
        // Attach the stored metadata to each loaded event
        val iterator = events.listIterator()
        while (iterator.hasNext()) {
            val event = iterator.next() as PersistedEvent
            // Events that have no metadata rows stay in the list unchanged.
            if (!metadataByEvent.containsKey(event.id)) {
                continue
            }
            val eventBuilder = event.event.toBuilder()
            val eventId = event.id
            for (metadata in metadataByEvent[eventId]!!) {
                eventBuilder.addMetadata(metadata.key, metadata.value)
            }
            // Replaces the element in place through the list iterator. This keeps the batch order
            // and the event id while swapping in the rebuilt event.
            iterator.set(PersistedEvent(eventId, event.transportContext, eventBuilder.build()))
        }
        return events
    }

    // Caches a freshly loaded ad container under its request only when the container has elements.
    // A null or empty result leaves the cache unchanged.
    override fun onResult(result: FinderContainer?) {
        when (kind) {
            5 -> {
                val componentRegistrar = target as MediationComponent
                if (result != null && !result.mElements.isNullOrEmpty()) {

                    val adRequest = argument as AdRequestBean.AdRequestItem
                    Logger.logInfo("MediationComponent", "preRequestCache loadAdCache id : ${adRequest.id}, size : ${result.mElements.size}")
                    // Kind 5 wraps the container with the current wall-clock time. The Columbus
                    // branch below stores the container without a timestamp.
                    val cached = TimedContainer()
                    cached.timestamp = System.currentTimeMillis()
                    cached.container = result
                    // Overwrites any earlier entry for the same request.
                    componentRegistrar.cacheMap[adRequest] = cached
                }

            }
            else -> {
                val componentRegistrar = target as ColumbusAdComponent
                if (result != null && !result.mElements.isNullOrEmpty()) {
                    val adRequest = argument as AdRequestBean.AdRequestItem
                    Logger.logInfo("ColumbusComponent", "preRequestCache loadAdCache id : ${adRequest.id}, size : ${result.mElements.size}")
                    componentRegistrar.containerCache[adRequest] = result
                }

            }
        }
    }

    // Reads JPEG quality and rotation from the first capture config only, passing 100 and 0 as
    // fallback values. It returns a one-element list holding a still-capture request bound to the
    // pipeline's processing node.
    override fun apply(input: Any?): AnyFuture {
        val getLatest = ((argument as ArrayList<CaptureConfig>)[0].options.retrieve(CaptureConfig.JPEG_QUALITY, 100) as Int)
        val screenFlash2 = argument[0].options.retrieve(CaptureConfig.ROTATION, 0) as Int
        val uCase = (((target as CaptureManager).imageCapture as ImageCaptureHolder).core as CaptureCore).pipeline
        return if (uCase != null) {
            val node = uCase.processingNode as ProcessingNode
            FutureUtils.immediate(ImmutableList.of(StillCaptureRequest(getLatest, screenFlash2, node)))
        } else {
            // When the pipeline is null, this returns an immediate future carrying a not-ready
            // exception instead of throwing to the caller.
            ImmediateFuture(Exception("Failed to take picture: pipeline is not ready."), 1)
        }
    }

    // Each branch ties asynchronous work to the given completer and returns a label. Kinds 1, 3,
    // 18 and 19 return a descriptive string, and any other kind returns Done.INSTANCE.
    override fun attachCompleter(input: Completer<*>): Any? {
        when (kind) {
            1 -> {
                val componentRegistrar = target as CameraCore

                // The elapsed-realtime stamp is taken before the runnable is queued and is passed
                // into it along with the completer and the executor.
                val currentTimeStamp = SystemClock.elapsedRealtime()
                ((componentRegistrar.executor)).execute(InitRunnable(componentRegistrar, argument as ImageSearchCameraActivity, componentRegistrar.executor, 1, input, currentTimeStamp))
                return "CameraX initInternal"
            }
            3 -> {
                val componentRegistrar = target as SurfaceRequest
                val surfaceOutputSurfaceWrapper = argument as AtomicReference<Completer<*>>
                // The completer is not completed here; it is only published through the
                // AtomicReference held in argument.
                surfaceOutputSurfaceWrapper.set(input)
                // Appending hashCode makes the label distinct for each surface request.
                return "SurfaceRequest-surface-recreation(${componentRegistrar.hashCode()})"
            }
            18 -> {
                target as VideoCaptureUseCase
                val requestHashCode = input.hashCode()
                val surfaceRequest = argument as SessionBuilder
                (surfaceRequest.captureConfigBuilder.tagBundle as MutableTagBundle).tags.put("androidx.camera.video.VideoCapture.streamUpdate", requestHashCode)
                // The same AtomicBoolean goes to the capture callback and to the cancellation
                // runnable, so both share one flag.
                val attached = AtomicBoolean(false)
                val callback = StreamUpdateCallback(attached, input, surfaceRequest)
                // The direct executor runs the cancellation runnable on whichever thread cancels
                // the completer.
                input.addCancellationListener(GuardedRunnable(attached, surfaceRequest, callback, 12), com.google.common.util.concurrent.MoreExecutors.directExecutor())
                surfaceRequest.captureConfigBuilder.addCaptureCallback(callback)

                // Prints the key followed by the hash in hexadecimal, for example a hash of 6699
                // gives [0x1a2b].
                return String.format("%s[0x%x]", "androidx.camera.video.VideoCapture.streamUpdate", input.hashCode())
            }
            19 -> {
                // The flag starts false. It is shared between the cancellation runnable and the
                // runnable queued on target.
                val activeState = AtomicBoolean(false)
                input.addCancellationListener(CancelFlagRunnable(activeState, 0), DirectExecutor.INSTANCE)

                val backgroundExecutor   = argument as ForegroundTask
                val setForegroundRunnable = GuardedRunnable(activeState, input, backgroundExecutor, 13)
                (target as Executor).execute(setForegroundRunnable)
                return "setForegroundAsync"
            }
            else -> {
                val activeState = AtomicBoolean(false)
                input.addCancellationListener(CancelFlagRunnable(activeState, 1), DirectExecutor.INSTANCE)
                val backgroundExecutor = argument as Action
                val setForegroundRunnable = GuardedRunnable(activeState, input, backgroundExecutor)
                (target as ExecutorService).execute(setForegroundRunnable)
                return Done.INSTANCE
            }
        }
    }

    // Picks YUV input only when the camera supports it and the output info asks for it; otherwise
    // the default format is used. The renderer is reconfigured only when the format changes, so
    // repeated identical updates do nothing.
    override fun onOutputInfo(force: OutputInfo) {

        val componentRegistrar = target as ProcessingNode

        var update: InputFormat = InputFormat.DEFAULT
        if ((argument as SurfaceRequest).camera.supportsYuv() && force.yuvRequested) {
            update = InputFormat.YUV
        }
        val renderer = componentRegistrar.renderer
        // The renderer's initialized flag and its GL thread go to GlChecks before any renderer
        // state is changed.
        GlChecks.checkInitialized(true, renderer.initialized)
        GlChecks.checkGlThread(renderer.glThread as Thread)
        val current = renderer.inputFormat as InputFormat
        if (current != update) {
            renderer.inputFormat = update
            // Reconfigures with the current output, so only the input format differs from the
            // previous setup.
            renderer.reconfigure(renderer.currentOutput)
        }
    }

    // Ignores its input. Under the cache's lock it stores a completed task holding the container
    // from argument, then returns a separate completed task holding the same container.
    override fun then(CaptureState: Any?): Task<*> {
        val componentRegistrar = target as ConfigCache
        synchronized(componentRegistrar)
        {
            componentRegistrar.cachedTask = com.google.android.gms.tasks.Tasks.forResult(argument as ConfigContainer)
        }
        return com.google.android.gms.tasks.Tasks.forResult(argument as ConfigContainer)
    }

    // Passes the collector, the player, the listener and the event flags unchanged to
    // DefaultAnalyticsCollector.n.
    override fun invoke(dataAddress: AnalyticsListener, events: FlagSet) {
        DefaultAnalyticsCollector.n(
            target as DefaultAnalyticsCollector,
            argument as Player,
            dataAddress,
            events
        )
    }

    // Kind 27 relays a CueGroup, and any other kind relays a mutable list of Cue. Both pass the
    // event time from target along with the listener.
    override fun invoke(openGraphViewType: AnalyticsListener) {
        when (kind) {
            27 -> {
                DefaultAnalyticsCollector.D(
                    target as AnalyticsListener.EventTime,
                    argument as CueGroup,
                    openGraphViewType
                )
            }
            else -> {
                DefaultAnalyticsCollector.W(
                    target as AnalyticsListener.EventTime,
                    argument as MutableList<Cue>,
                    openGraphViewType
                )
            }
        }
    }

    // Kind 7 deletes the given event ids from the events table. Any other kind records
    // dropped-event counts in the health store. Both branches return null.
    override fun execute(): Any? {
        when (kind) {
            7 -> {
                val store = (target as Uploader).eventStore
                val events = argument as Iterable<*>
                // An empty iterable skips the statement entirely instead of compiling a DELETE
                // with an empty IN list.
                if (events.iterator().hasNext()) {
                    val query = "DELETE FROM events WHERE _id in ${EventStore.toInClause(events)}"
                    store.getDatabase().compileStatement(query).execute()
                }

                return null
            }
            else -> {
                val eventLogger = target as Uploader
                for (entry in (argument as HashMap<*, *>).entries) {
                    // Each map value is an Int count, widened to Long for recordDropped; the map
                    // key becomes the string passed with it.
                    val count = (entry.value as Int).toLong()
                    eventLogger.healthStore.recordDropped(count, DropReason.INVALID_PAYLOD, entry.key as String)
                }
            }
        }
        return null
    }

    override fun continueWith(task: Task<*>): Any? {
        when (kind) {
            14 -> {
                // Kind 14 starts a fetch on target, passing the task, 0L and the map from
                // argument.
                return (target as FetchHandler).fetch(task, 0L, argument as HashMap<*, *>)
            }
            15 -> {
                val componentRegistrar = target as FetchHandler
                val dateNow = argument as Date
                // Kind 15 records the outcome in shared preferences under the metadata lock.
                // Success stores status -1 and the time from argument, a ThrottledException stores
                // 2, and any other exception stores 1. A failed task with no exception writes
                // nothing.
                if (task.isSuccessful())
                {
                    synchronized(componentRegistrar.metadata.lock) {
                        componentRegistrar.metadata.prefs.edit()
                            .putInt("last_fetch_status", -1)
                            .putLong("last_fetch_time_in_millis", dateNow.time)
                            .apply()
                    }
                } else {
                    task.getException()?.let { exception ->
                        if (exception is ThrottledException) {
                            synchronized(componentRegistrar.metadata.lock)
                            {
                                componentRegistrar.metadata.prefs.edit()
                                    .putInt("last_fetch_status", 2)
                                    .apply()
                            }
                        } else {
                            synchronized(componentRegistrar.metadata.lock) {
                                componentRegistrar.metadata.prefs.edit()
                                    .putInt("last_fetch_status", 1)
                                    .apply()
                            }
                        }
                    }
                }
                // Returns the incoming task, so the next step in the chain sees the original
                // result.
                return task
            } else -> {
            // The default branch handles a connection task that has already finished. A failed
            // task is rethrown as an IOException, so it takes the same logging path as network
            // errors.
            val componentRegistrar = target as RealtimeHttpClient
            val realtimeMetadataRSP = argument as Task<*>
            var httpResponseCode: Int? = null
            var urlConnection: HttpURLConnection? = null
            var shouldThrottle = false
            try {
                if (!realtimeMetadataRSP.isSuccessful()) {
                    throw IOException(realtimeMetadataRSP.getException())
                }

                // The running flag is set under the client's lock and cleared in finally, so it is
                // reset even when opening or reading the stream throws.
                synchronized(componentRegistrar)
                {
                    componentRegistrar.httpConnectionRunning = true
                }
                urlConnection = realtimeMetadataRSP.getResult() as HttpURLConnection
                // If reading the response code throws, httpResponseCode stays null, and the
                // finally block treats that as retryable.
                httpResponseCode = urlConnection.responseCode

                if (httpResponseCode == HttpURLConnection.HTTP_OK) {
                    synchronized(componentRegistrar)
                    {
                        // A 200 response resets the retry budget to 8 and clears the backoff
                        // before listening on the stream.
                        componentRegistrar.retriesRemaining = 8
                    }
                    componentRegistrar.metadata.setBackoff(0, ConfigMetadata.NO_BACKOFF)
                    componentRegistrar.openStream(urlConnection).listen()
                }
            } catch (e: IOException) {
                Log.d(
                    "FirebaseRemoteConfig",
                    "Exception connecting to real-time RC backend. Retrying the connection...",
                    e
                )
            } finally {
                // Always close the stream, then either retry later or report the server error
                RealtimeHttpClient.closeConnection(urlConnection)
                synchronized(componentRegistrar)
                { componentRegistrar.httpConnectionRunning = false }
                // Throttles when there is no response code or the code counts as retryable. For
                // example, an IOException before the code is read leaves it null and records a
                // failed connection.
                shouldThrottle = (httpResponseCode == null
                        || RealtimeHttpClient.isRetryableCode(httpResponseCode))
                if (shouldThrottle) {
                    componentRegistrar.recordFailedConnection(Date(System.currentTimeMillis()))
                }

                // A retryable failure and a finished 200 stream both schedule another attempt
                // after backoff. Any other code is reported as a ServerException, and no retry is
                // scheduled here.
                if (shouldThrottle || httpResponseCode == HttpURLConnection.HTTP_OK) {
                    componentRegistrar.retryAfterBackoff()
                } else {
                    var downloadUrl = String.format(
                        "Unable to connect to the server. Try again in a few minutes. HTTP status code: %d",
                        httpResponseCode
                    )
                    // A 403 replaces the generic message with the text read from the connection's
                    // error stream.
                    if (httpResponseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                        downloadUrl = RealtimeHttpClient.readErrorMessage(urlConnection!!.errorStream)
                    }

                    // The code is non-null here, because a null code sets shouldThrottle and takes
                    // the retry branch above.
                    componentRegistrar.propagateErrors(ServerException(httpResponseCode!!, 0, downloadUrl))
                }
            }
            return com.google.android.gms.tasks.Tasks.forResult(null)
        }
        }
    }

    // Ignores the event passed in and sends target to the listener in argument. Kind 2 sends a
    // CameraUpdate, and any other kind sends a MultiKindTask.
    override fun onUpdate(t: UpdateEvent) {
        when (kind) {
            2 -> {
                (argument as UpdateListener).onUpdate(target as CameraUpdate)
            }
            else -> {
                (argument as UpdateListener).onUpdate(target as MultiKindTask)
            }
        }
    }

    override fun onAdDismissed(ad: INativeAd) {
        // Passes the manager, the argument and the dismissed ad to AppOpenAdManager.a and does
        // nothing else.
        AppOpenAdManager.a(target as AppOpenAdManager, argument as Mmmdded, ad)
    }

    override fun onError(t: Throwable) {
        // Passes the Url from target, the ImageView from argument and the error to Image.Url.a.
        Image.Url.a(target as Image.Url, argument as ImageView, t)
    }

    override fun coo2iico(viewHierarchy: View, userAction: Int, actionName: ViewGroup) {
        // Kind 25 dispatches to c2oc2i, and any other kind to cicc2iiccc. Each call receives the
        // runnable from argument and the view values unchanged.
        when (kind) {
            25 -> {
                c2oc2i.b(target as c2oc2i, argument as Runnable, viewHierarchy, userAction, actionName)
            }
            else -> {
                cicc2iiccc.a(target as cicc2iiccc, argument as Runnable, viewHierarchy, userAction, actionName)
            }
        }
    }
}
