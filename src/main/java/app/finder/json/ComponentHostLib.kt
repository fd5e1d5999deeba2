/*
 * Holds, in seven untyped fields, the state of whichever role its constructor picks, and each
 * method reads those fields back as the types that role stored, so a method only works on an
 * instance built for its role. For streamed config updates, fetchConfig hands the response stream
 * to parseConfigStream. That method answers each complete JSON message with notifyListeners or
 * scheduleFetch, which use the listener set, Random and executor from the same constructor. For
 * the store builder, attachContext and setName must run before openStore resolves the directory.
 * get() and zzb() build objects from providers in the fields, and registerKey updates a KeyStore
 * and then submits a write task.
 */
package app.finder.json

import adsession.ContextType
import adsession.VerificationResource
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Range
import android.util.Size
import android.util.SparseArray
import android.view.animation.BaseInterpolator
import android.view.animation.Interpolator
import android.webkit.WebView
import androidx.work.impl.WorkDatabase
import backends.BackendLookup
import camera.InputTimebase
import camera.VideoProfile
import com.google.android.gms.internal.consent_sdk.G2_2
import com.google.android.gms.internal.consent_sdk.i3_2
import com.google.android.gms.internal.consent_sdk.Provider
import com.mi.appfinder.ui.globalsearch.overlay.SearchOverlayWindow
import config.ConfigMetadata
import config.FetchHandler
import config.RetryRunnable
import config.UpdateListener
import di.FixedValue
import di.LazyValue
import encoder.ProfileResolver
import encoderconfig.EncoderConfig
import engine.EngineListener
import executors.ThreadExecutor
import factories.JobFactory
import files.FileStore
import imaging.RangeSpec
import io.objectbox.BoxStore
import keys.KeyStore
import logging.CamLog
import measurement.AdPartner
import measurement.WallClock
import media.TextUtil
import media.VideoParams
import metadata.KeyValues
import metadata.MetadataFiles
import pane.EndListener
import app.overlay.Interpolators
import pane.Pane
import pane.PaneState
import pane.ProgressUpdateListener
import pane.SlidingPane
import pane.StateChangeListener
import pane.TransitionState
import parser.Callback
import persistence.EventQueue
import persistence.MetricsStore
import pools.PoolFactory
import providers.ValueSource
import remote.ClientError
import remote.ServerError
import remote.TaskRunnable
import rollout.RolloutStore
import runnables.DispatchRunnable
import scheduling.SchedulerSet
import sync.SyncGuard
import tasks.AnimatorBundle
import tasks.Marker
import tasks.TaskRunner
import tasks.WorkTracker
import timing.MonotonicClock
import upload.UploadRunner
import upload.UploadScheduler
import values.ValueSupplier
import workcfg.WorkSettings
import workers.BackgroundWorker
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.lang.reflect.Method
import java.net.HttpURLConnection
import java.util.Random
import java.util.UUID
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicMarkableReference
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONException
import org.json.JSONObject

/**
 * Library code run as kinds of ComponentHost (OM SDK ad-session context, Firebase
 * remote-config realtime stream, crashlytics rollout keys, WorkManager, CameraX encoder-profile
 * resolution, consent-SDK and datatransport providers, ObjectBox store builder), with the
 * constructors only those roles use; nothing in the build creates them (the overlay window creates
 * kind 4, which stays in ComponentHost). Kept here whole, left out of the build.
 *
 * Holds state for several unrelated roles; [kind] selects which role the
 * general-purpose fields serve.
 */
class ComponentHostLib : LazyValue, Provider, ValueSupplier {
    /**
     * Fixed at construction; each constructor writes its own number here, and get() builds an
     * UploadRunner for 3 and an encoder config for any other value.
     */
    @JvmField
    val kind: Int

    /**
     * Role-dependent slot, for example the listener set read by notifyListeners (kind 5), the ad
     * partner (kind 9) or the metadata files (kind 10).
     */
    @JvmField
    var primary: Any? = null

    @JvmField
    var target: Any? = null

    @JvmField
    var source: Any? = null

    @JvmField
    var cache: Any? = null

    @JvmField
    var settings: Any? = null

    /**
     * Holds the application context for openStore after attachContext, but the
     * ScheduledExecutorService used by scheduleFetch in kind 5.
     */
    @JvmField
    var scheduler: Any? = null

    /**
     * Holds the Random used for retry jitter in kind 5 and the callback list in kind 2, and is
     * read as a frame-rate Range or a provider by get().
     */
    @JvmField
    var value: Any? = null


    /**
     * Kind 9: keeps the verification resources both as an ordered list in source and as a map in
     * cache.
     */
    constructor(
        partner: AdPartner?,
        webView: WebView?,
        scriptContent: String?,
        resources: List<VerificationResource>?,
        customData: String?,
        contextType: ContextType?,
    ) {
        kind = 9
        val arrayList = ArrayList<Any?>()
        source = arrayList
        cache = HashMap<String, VerificationResource>()
        primary = partner
        target = webView
        settings = scriptContent
        value = contextType
        if (resources != null) {
            arrayList.addAll(resources)
            // Each resource is stored under a fresh random UUID string, so two equal resources
            // still get two separate entries and none overwrites another.
            for (resource in resources) {
                (cache as HashMap<String, VerificationResource>)[UUID.randomUUID().toString()] = resource
            }
        }
        scheduler = customData
    }

    /**
     * Kind 5: the connection, metadata, listener set, single error listener and executor feed
     * fetchConfig, parseConfigStream and scheduleFetch; the new Random supplies the retry delay.
     */
    constructor(
        connection: HttpURLConnection?,
        metadata: ConfigMetadata?,
        fetchHandler: FetchHandler?,
        listeners: LinkedHashSet<UpdateListener>?,
        listener: UpdateListener?,
        executor: ScheduledExecutorService?,
    ) {
        kind = 5
        target = connection
        source = metadata
        cache = fetchHandler
        primary = listeners
        settings = listener
        scheduler = executor
        value = Random()
    }

    /**
     * Kind 10: cache and settings hold two KeyStores that differ only in their boolean flag, and
     * registerKey works on the one in settings; target is the worker that receives its write task.
     */
    constructor(
        identifier: String?,
        fileStore: FileStore?,
        worker: BackgroundWorker?,
    ) {
        kind = 10
        cache = KeyStore(this, false)
        settings = KeyStore(this, true)
        scheduler = RolloutStore()
        value = AtomicMarkableReference<Any?>(null, false)
        source = identifier
        primary = MetadataFiles(fileStore)
        target = worker
    }

    /**
     * Kind 2: the byte array is copied, so later writes to the caller's array do not change
     * target; value starts as the empty list that addListener appends to.
     */
    constructor(bytes: ByteArray) {
        kind = 2
        primary = System.err
        value = ArrayList<Callback>()
        target = bytes.copyOf(bytes.size)
    }

    /**
     * Kind 6: stores the context's application context, not the given context itself.
     */
    constructor(
        context: Context,
        configuration: WorkSettings,
        workTaskExecutor: TaskRunner,
        schedulers: SchedulerSet?,
        workDatabase: WorkDatabase,
        tracker: WorkTracker?,
        extras: ArrayList<*>?,
    ) {
        kind = 6
        primary = configuration
        target = workTaskExecutor
        source = schedulers
        cache = workDatabase
        settings = tracker
        scheduler = extras
        value = context.applicationContext
        Marker(11)
    }

    /**
     * Kind 1: the four executors and two listeners are kept in order, and value gets a pool of
     * size 150 whose jobs are made by a JobFactory bound to this instance.
     */
    constructor(
        firstExecutor: ThreadExecutor?,
        secondExecutor: ThreadExecutor?,
        thirdExecutor: ThreadExecutor?,
        fourthExecutor: ThreadExecutor?,
        firstListener: EngineListener?,
        secondListener: EngineListener?,
    ) {
        kind = 1
        value = PoolFactory.create(150, JobFactory(this))
        primary = firstExecutor
        target = secondExecutor
        source = thirdExecutor
        cache = fourthExecutor
        settings = firstListener
        scheduler = secondListener
    }

    /**
     * Uses reflection, so any object with a public getApplicationContext() is accepted; null
     * throws NullPointerException, and any reflection failure is rethrown as a RuntimeException
     * with the cause kept. The result lands in scheduler, where openStore looks for it.
     */
    fun attachContext(o: Any?) {
        if (o == null) {
            throw NullPointerException("Context may not be null")
        } else {
            try {
                val getApplicationContextMethod: Method =
                    o.javaClass.getMethod("getApplicationContext")
                scheduler = getApplicationContextMethod.invoke(o)
            } catch (e: Exception) {
                throw RuntimeException("context must be a valid Android Context", e)
            }
        }
    }

    /**
     * With zero attempts left it reports an error to every listener and stops; otherwise it
     * schedules a RetryRunnable carrying the remaining attempts and the target version.
     */
    fun scheduleFetch(attempts: Int, targetVersion: Long) {
        if (attempts == 0) {
            ServerError("Unable to fetch the latest version of the template.")
            notifyListeners()
            return
        }
        // nextInt(4) yields 0 to 3, so the retry runs after a random delay of 0, 1, 2 or 3
        // seconds, which spreads out clients retrying together.
        val delay = (value as Random).nextInt(4)
        val retry = RetryRunnable(this, attempts, targetVersion)
        (scheduler as ScheduledExecutorService).schedule(retry, delay.toLong(), TimeUnit.SECONDS)
    }

    /**
     * The directory is chosen in order: an explicit directory in source wins; otherwise a base
     * directory in cache is used or, when absent, derived from the context in scheduler. The name
     * in settings defaults to "objectbox", so with only a context the store lives in
     * filesDir/objectbox/objectbox.
     */
    fun openStore(): BoxStore {
        if (this.source as File? == null && this.cache as File? == null) {
            val androidContext = this.scheduler
            if (androidContext != null) {
                val baseDir = resolveDataDir(androidContext)
                if (!baseDir.exists()) {
                    // mkdir can fail without throwing, so existence is checked again and a failure
                    // becomes a RuntimeException naming the path.
                    baseDir.mkdir()
                    if (!baseDir.exists()) {
                        throw RuntimeException("Could not init Android base dir at " + baseDir.absolutePath)
                    }
                }
                // Catches an existing plain file at that path, which exists() alone would accept.
                if (!baseDir.isDirectory) {
                    throw RuntimeException("Android base dir is not a dir: " + baseDir.absolutePath)
                }
                this.cache = baseDir
            }
        }
        // With neither a context nor a base directory, baseDir stays null and the store path is
        // the bare name, relative to the process working directory.
        if (this.source as File? == null) {
            val baseDir = this.cache as File?
            var name = this.settings as String?
            if (name == null) {
                name = "objectbox"
            }
            this.source = if (baseDir != null) File(baseDir, name) else File(name)
        }
        return BoxStore(this)
    }

    companion object {
        @JvmStatic
        fun wrapArray(o: Any): ArrayView {
            val length: Int = java.lang.reflect.Array.getLength(o)
            val type = o.javaClass
            return ArrayView(type, length, o, 0)
        }

        /**
         * Resolve the app's internal files directory by calling
         * `context.getFilesDir()` via reflection and return its `objectbox` subdirectory.
         */
        @JvmStatic
        fun resolveDataDir(context: Any): File {
            var `file` : File?
            try {
                val method: Method = context.javaClass.getMethod("getFilesDir")
                file = method.invoke(context) as File?
                if (file == null) {
                    // A null here is retried exactly once; a second null reaches the error below.
                    System.err.println("getFilesDir() returned null - retrying once...")
                    file = method.invoke(context) as File?
                }
            } catch (e: Exception) {
                throw RuntimeException(
                    "Could not init with given Android context (must be sub class of android.content.Context)",
                    e
                )
            }
            // Both a null directory and one that does not exist fail with IllegalStateException,
            // unlike the reflection failure above.
            val out = file ?: error("Android files dir is null")
            if (!out.exists()) error("Android files dir does not exist")
            return File(out, "objectbox")
        }
    }

    fun addListener(callback: Callback?) {
        (value as ArrayList<Callback?>).add(callback)
    }

    /**
     * Kind 3 resolves each dependency from its provider on every call, so each call builds a new
     * UploadRunner; both clocks are created here rather than taken from fields.
     */
    override fun get(): Any? {
        return when (kind) {
            3 -> {
                val context = (primary as FixedValue).instance as Context
                val backendLookup = (target as ValueSource).get() as BackendLookup
                val eventQueue = (source as ValueSource).get() as EventQueue
                val uploadScheduler = (cache as AnimatorBundle).get() as UploadScheduler
                val executor = (settings as ValueSource).get() as Executor
                val guard = (scheduler as ValueSource).get() as SyncGuard
                val wallClock = WallClock(8)
                val monotonicClock = MonotonicClock(8)
                val metricsStore = (value as ValueSource).get() as MetricsStore
                UploadRunner(
                    context,
                    backendLookup,
                    eventQueue,
                    uploadScheduler,
                    executor,
                    guard,
                    wallClock,
                    monotonicClock,
                    metricsStore
                )
            }

            else -> {
                val frameRateRange = value as Range<Int>
                val videoParams = source as VideoParams
                // Capture and encode rates are resolved together from the video parameters and the
                // allowed frame-rate range; the encode rate also drives the bitrate scaling below.
                val rates = ProfileResolver.resolveFrameRates(videoParams, frameRateRange)
                val captureRate = rates.capture
                val encodeRate = rates.encode
                CamLog.debug(
                    "VidEncVdPrflRslvr",
                    "Resolved VIDEO frame rates: Capture frame rate = " + captureRate +
                        "fps. Encode frame rate = " + encodeRate + "fps."
                )
                CamLog.debug("VidEncVdPrflRslvr", "Using resolved VIDEO bitrate from EncoderProfiles")
                val profile = settings as VideoProfile
                val baseBitrate = profile.bitrate
                val bitDepth = (scheduler as RangeSpec).bitDepth
                val size = cache as Size
                val width = size.width
                val height = size.height
                val baseHeight = profile.height
                val range = videoParams.bitrate
                // Passes each requested value (bit depth, encode rate, width, height) next to the
                // profile's matching one, along with the allowed bitrate range from the video
                // parameters.
                val bitrate = ProfileResolver.scaleBitrate(
                    baseBitrate,
                    bitDepth,
                    profile.bitDepth,
                    rates.encode,
                    profile.frameRate,
                    width,
                    profile.width,
                    height,
                    baseHeight,
                    range
                )
                val mimeType = primary as String
                val profileId = profile.profile
                val dataSpace = ProfileResolver.dataSpaceFor(profileId, mimeType)
                val builder = EncoderConfig.builder()
                builder.mimeType = mimeType
                // A missing input timebase fails here, before the builder gets any value that
                // depends on it.
                val timebase = target as InputTimebase? ?: throw NullPointerException("Null inputTimebase")
                builder.inputTimebase = timebase
                builder.resolution = size
                builder.bitrate = bitrate
                builder.captureFrameRate = captureRate
                builder.encodeFrameRate = encodeRate
                builder.profile = profileId
                builder.dataSpace = dataSpace
                builder.build()
            }
        }
    }

    override fun zzb(): Any? {
        // Two dependencies come from the h field of G2_2 holders and the rest from i3_2 providers,
        // while the object in scheduler is passed on unchanged.
        val application = (primary as G2_2).h as Application
        val consentInfo = (target as i3_2).zzb() as com.google.android.gms.internal.consent_sdk.a
        val zzb3 = (source as i3_2).zzb() as com.google.android.gms.internal.consent_sdk.t_2
        val zzb4 = (cache as i3_2).zzb() as com.google.android.gms.internal.consent_sdk.f_2
        val zzb5 = (settings as G2_2).h as com.google.android.gms.internal.consent_sdk.p_2
        val zzb6 = (value as i3_2).zzb() as com.google.android.gms.internal.consent_sdk.C_2
        return com.google.android.gms.internal.consent_sdk.k_2(
            application,
            zzb3,
            zzb4,
            zzb5,
            scheduler as com.google.android.gms.internal.consent_sdk.n_2,
            zzb6
        )
    }

    /**
     * Parse the raw HTTP input stream from the fetch response, scanning for the
     * start of each JSON message (denoted by '{') and the end of each message
     * (denoted by '}').
     */
    @Throws(IOException::class)
    fun parseConfigStream(stream: InputStream) {
        val reader = BufferedReader(
            InputStreamReader(stream, "utf-8")
        )
        var rawConfig: String = ""
        while (true) {
            val line: String = reader.readLine() ?: break
            rawConfig = TextUtil.concat(rawConfig, line)
            if (line.contains("}")) {
                // The message is cut from the first opening brace to the last closing brace in the
                // buffer; for example, x{"a":1}y becomes {"a":1}.
                val jsonStart: Int = rawConfig.indexOf(123.toChar())
                val jsonEnd: Int = rawConfig.lastIndexOf(125.toChar())
                var jsonObjectString: String = ""
                // When no opening brace comes before the last closing brace, the slice is empty
                // and reading goes on with the next line.
                if (jsonStart >= 0 && jsonEnd >= 0 && jsonStart < jsonEnd) {
                    jsonObjectString = rawConfig.substring(jsonStart, jsonEnd + 1)
                }
                rawConfig = jsonObjectString
                if (rawConfig.isEmpty()) {
                    continue
                }
                try {
                    val json: JSONObject = JSONObject(rawConfig)
                    // A disabled feature reports an error to the single listener from settings and
                    // stops reading the stream.
                    if (json.has("featureDisabled") && json.getBoolean("featureDisabled")) {
                        val listener = settings as UpdateListener
                        ServerError("The server is temporarily unavailable. Try again in a few minutes.")
                        listener.onError()
                        break
                    }
                    // Locked on this because notifyListeners reads the same set under the same
                    // lock; once no listeners are left, the stream is abandoned.
                    val empty: Boolean = synchronized(this) {
                        (primary as LinkedHashSet<*>).isEmpty()
                    }
                    if (empty) {
                        break
                    }
                    if (json.has("latestTemplateVersionNumber")) {
                        val currentVersion: Long = (source as ConfigMetadata)
                            .metadataClient.preferences.getLong("last_template_version", 0L)
                        val latestVersion = json.getLong("latestTemplateVersionNumber")
                        // Only a newer version triggers a fetch with 3 attempts: with 5 stored, a
                        // message with 7 schedules one and a message with 5 does nothing; with no
                        // stored value, 0 is used, so any positive version counts as newer.
                        if (latestVersion > currentVersion) {
                            scheduleFetch(3, latestVersion)
                        }
                    }
                } catch (e: JSONException) {
                    // A malformed message notifies every listener, but reading goes on with the
                    // next message.
                    ClientError("Unable to parse config update message.", e.cause)
                    notifyListeners()
                    Log.e("FirebaseRemoteConfig", "Unable to parse latest config update message.", e)
                }
                // Cleared after each handled message, so text from one message never leaks into
                // the next.
                rawConfig = ""
            }
        }

        reader.close()
        stream.close()
    }

    /** Stream the HTTP response body and parse JSON messages until the stream is cancelled. */
    fun fetchConfig() {
        // Without a connection there is nothing to stream, and the method returns at once.
        val connection: HttpURLConnection = target as HttpURLConnection? ?: return
        try {
            val inputStream = connection.inputStream
            parseConfigStream(inputStream)
            inputStream.close()
        } catch (e: IOException) {
            Log.d(
                "FirebaseRemoteConfig",
                "Stream was cancelled due to an exception. Retrying the connection...",
                e
            )
        } finally {
            connection.disconnect()
        }
    }

    /**
     * @param name may not contain (back) slashes
     */
    fun setName(name: String) {
        // Rejected once a directory is set, since openStore would then ignore the name.
        if (source as File? != null) {
            throw IllegalStateException("Already has directory, cannot assign name")
        }
        if (name.contains("/") || name.contains("\\")) {
            throw IllegalArgumentException("Name may not contain (back) slashes. Use baseDirectory() or directory() to configure alternative directories")
        }
        settings = name
    }

    /**
     * Takes the same lock as the emptiness check in parseConfigStream and calls onError on each
     * registered listener in insertion order.
     */
    @Synchronized
    fun notifyListeners() {
        val iterator = (primary as LinkedHashSet<*>).iterator()
        while (iterator.hasNext()) {
            (iterator.next() as UpdateListener).onError()
        }
    }

    /**
     * Under the store's lock, an update that changes nothing returns at once; otherwise the
     * current reference is marked so the change is flagged as not yet written.
     */
    fun registerKey(s: String) {
        val store = settings as KeyStore
        synchronized(store) {
            if (!((store.map as AtomicMarkableReference<*>).reference as KeyValues).update(s)) {
                return
            }
            val map = store.map as AtomicMarkableReference<KeyValues>
            map.set(map.reference, true)
        }
        val task = TaskRunnable(store, 5)
        val pending = store.pendingTask as AtomicReference<Any?>
        do {
            // The task is submitted only when it takes the empty pending slot; when another task
            // already holds the slot, the loop ends and this task is dropped.
            if (pending.compareAndSet(null, task)) {
                ((store.owner as ComponentHostLib).target as BackgroundWorker).submit(task)
                break
            }
        } while (pending.get() == null)
    }
}
