/*
 * One object serves whichever role its constructor set up, holding three untyped fields (owner,
 * config, cache) that each method casts to what its role needs. A method reached on an object
 * built for another role fails at its first cast. The URL constructor puts the base URL and query
 * parameters in owner and config, with an empty header map in cache. The profile constructor wraps
 * a ProfileSource and a quirk set with an empty per-quality cache. Camera shutdown and init
 * callbacks work on the provider in owner, and image decoding reports through the ResultCallback
 * in owner.
 */
package app.search7

// Left out of the build (README): the library roles of SearchSession that nothing in the tree creates
// (CameraX provider shutdown and quality profiles, Picasso network decode, datatransport runtime,
// Crashlytics settings GET, UMP consent, CameraX init callback), moved here unchanged.

import app.tasks.TaskRunnable
import android.app.Application
import android.content.Context
import android.graphics.ImageDecoder
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Size
import android.util.SparseArray
import androidx.camera.video.internal.compat.quirk.StretchedVideoResolutionQuirk
import callback.ResultCallback
import camera.EncoderProfileSet
import camera.EncoderProfilesFactory
import camera.ProfileSource
import camera.QuirkSet
import camera.VideoProfile
import checks.Checks
import com.bumptech.glide.manager.o_2
import com.google.android.gms.internal.consent_sdk.B_2
import com.google.android.gms.internal.consent_sdk.C_2
import com.google.android.gms.internal.consent_sdk.G2_2
import com.google.android.gms.internal.consent_sdk.H_2
import com.google.android.gms.internal.consent_sdk.J_2
import com.google.android.gms.internal.consent_sdk.i3_2
import com.google.android.gms.internal.consent_sdk.Provider
import com.google.android.gms.internal.measurement.MultiKindTask
import com.mi.ai.search.business.imageSearch.ImageSearchCameraActivity
import com.mi.appfinder.overlay.GlobalSearchOverlayService
import com.squareup.picasso3.Picasso
import concurrent.callbacks.Completer
import concurrent.callbacks.CompleterHandler
import core.CameraRuntime
import core.CameraRuntimeTask
import enums.EnumOrdinals
import errors.WrappedException
import executor.FutureAdapter
import executor.HandlerFuture
import factory.ProviderFactory
import futures.CompletedFutures
import app.search.base.ResultListener
import http.ExceptionCatchingSource
import http.HttpCall
import http.HttpCallback
import http.HttpResponse
import imaging.DecodeListener
import imaging.DecodedBitmap
import imaging.EmptyContentException
import imaging.ImageOrigin
import imaging.ImageRequest
import inject.ObjectFactory
import io.sentry.ILogger
import io.sentry.c1_2
import io.sentry.protocol.t_2
import lifecycle.CameraProviderImpl
import miuix.appcompat.app.E_2
import network.RequestResult
import provider.InstanceProvider
import revoke.RevokeTask
import runtime.EventRuntime
import scheduling.EventScheduler
import searchcore.SearchRuntime
import settings.FlagStore
import stream.Sources
import suppliers.CachedProvider
import sync.LatchRunnable
import tasks.ProviderRunnable
import threads.Threads
import time.UptimeClock
import time.WallTimeClock
import upload.EventUploader
import upload.UploaderInitializer
import v5.CommonUtils
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.net.URL
import java.net.URLEncoder
import java.nio.ByteBuffer
import java.util.HashMap
import java.util.HashSet
import java.util.UUID
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
class SearchSessionLib(
    @JvmField val owner: Any?,
    @JvmField val config: Any?,
    @JvmField var cache: Any?
) : ObjectFactory, CompleterHandler, ResultListener, HttpCallback, Provider, ProfileSource {

    /**
     * The flag is ignored; only the argument order differs, mapping cache, owner and config onto
     * the primary constructor's fields.
     */
    constructor(flag: Boolean, cache: Any?, owner: Any?, config: Any?) : this(owner, config, cache)

    /**
     * For sendGetRequest: owner is the base URL, config the query parameters, and cache a fresh
     * header map whose entries become request properties.
     */
    constructor(baseUrl: String, params: HashMap<*, *>) : this(baseUrl, params, HashMap<Any?, Any?>())

    /**
     * For the profile role: owner is the underlying ProfileSource, config the quirk set, and cache
     * a fresh map that getQualityInfo fills per quality.
     */
    constructor(provider: ProfileSource, quirks: QuirkSet) : this(provider, quirks, HashMap<Any?, Any?>())

    // Copies the other session; the optional third part is duplicated rather than shared.
    constructor(other: SearchSession) : this(
        other.owner as t_2,
        other.config as c1_2,
        (other.cache as o_2?)?.let { source ->
            o_2(7, source.i as HashMap<*, *>, source.j_2 as ILogger, source.h)
        }
    )

    /**
     * The IOException of a failed image call goes straight to the ResultCallback in owner.
     */
    override fun onFailure(call: HttpCall, e: IOException) {
        (owner as ResultCallback).onError(e)
    }

    /**
     * Shuts down the camera provider in owner: runs a provider task on the main thread, moves the
     * runtime to state 5, and clears the provider's tracked state. The throwable itself is not
     * read.
     */
    override fun onFailure(t: Throwable) {
        val provider = owner as CameraProviderImpl
        val runnable = ProviderRunnable(provider, 9)
        // On the main thread the task runs inline. From any other thread it is posted, and this
        // thread blocks until the posted wrapper opens the latch.
        if (Threads.isMainThread()) {
            runnable.run()
        } else {
            val latch = CountDownLatch(1)
            // Handler.post returns false when the main looper takes no more messages; the check
            // fails then instead of waiting on a latch nothing would open.
            Checks.checkState(
                "Unable to post to main thread",
                Handler(Looper.getMainLooper()).post(LatchRunnable(0, runnable, latch))
            )
            try {
                // Waits at most 30000 ms. A timeout becomes IllegalStateException, and an
                // interrupt is rethrown wrapped.
                if (!latch.await(30000L, TimeUnit.MILLISECONDS)) {
                    throw IllegalStateException("Timeout to wait main thread execution")
                }
            } catch (e: InterruptedException) {
                throw WrappedException(e, 1)
            }
        }
        // Without a runtime there is nothing to stop, and the empty completed future is recorded
        // as the shutdown.
        val runtime = provider.runtime as CameraRuntime?
        val future = if (runtime != null) {
            synchronized(runtime.initLock) {
                // Callbacks and messages posted with this token are dropped under initLock before
                // the state is examined.
                runtime.schedulerHandler.removeCallbacksAndMessages("retry_token")
                // By ordinal: 0 (never started) sets state 5 and returns the empty future; 1
                // throws because initialisation is running; 2 or 3 set 5, release the worker and
                // store a new shutdown future; other values return the stored shutdownFuture.
                val state = EnumOrdinals.ordinal(runtime.initState)
                if (state != 0) {
                    if (state == 1) {
                        throw IllegalStateException("CameraX could not be shutdown when it is initializing.")
                    }
                    if (state == 2 || state == 3) {
                        runtime.initState = 5
                        CameraRuntime.release(runtime.worker)
                        runtime.shutdownFuture = FutureAdapter.getFuture(CameraRuntimeTask(runtime, 0))
                    }
                    runtime.shutdownFuture
                } else {
                    runtime.initState = 5
                    CompletedFutures.EMPTY
                }
            }
        } else {
            CompletedFutures.EMPTY
        }
        // The init future is cleared and the shutdown future stored together under the provider's
        // lock. Registry and active ids are emptied there too, while runtime and appContext are
        // cleared after the lock.
        synchronized(provider.lock) {
            provider.initFuture = null
            provider.shutdownFuture = future
            (provider.registry as HashMap<*, *>).clear()
            (provider.activeIds as HashSet<*>).clear()
        }
        provider.runtime = null
        provider.appContext = null
    }

    /**
     * Cancelling the completer runs a TaskRunnable on the direct executor. The completer is stored
     * in the completerRef of the HandlerFuture in cache, and the returned string names it with the
     * Callable's toString.
     */
    override fun attachCompleter(completer: Completer<*>): Any {
        completer.addCancellationListener(TaskRunnable(this, 7), CommonUtils.directExecutor())
        (cache as HandlerFuture).completerRef.set(completer)
        return "HandlerScheduledFuture-" + (config as Callable<*>).toString()
    }

    /**
     * Sends the headers in cache and returns the status code with the whole body read as UTF-8.
     * The stream and connection are closed on every path, and an IOException propagates after
     * that; HttpURLConnection's getInputStream throws one for error statuses.
     */
    @Throws(IOException::class)
    fun sendGetRequest(): RequestResult {
        var connection: HttpsURLConnection? = null
        var inputStream: InputStream? = null
        var body: String? = null
        var code = 0

        try {
            val url = buildUrl(owner as String, config as HashMap<*, *>)
            val message = "GET Request URL: $url"
            // The full URL, query included, is logged only when verbose logging is enabled for the
            // tag.
            if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
                Log.v("FirebaseCrashlytics", message, null)
            }
            connection = URL(url).openConnection() as HttpsURLConnection

            // Both the connect and the read wait at most 10000 ms.
            connection.readTimeout = 10000
            connection.connectTimeout = 10000
            connection.requestMethod = "GET"

            for ((key, value) in cache as HashMap<*, *>) {
                connection.addRequestProperty(key as String?, value as String?)
            }

            connection.connect()
            code = connection.responseCode

            inputStream = connection.inputStream
            if (inputStream != null) {
                val bufferedReader = BufferedReader(InputStreamReader(inputStream, "UTF-8"))
                val cbuf = CharArray(8192)
                val builder = StringBuilder()
                // Chunks of up to 8192 chars are appended until read returns -1, so body holds the
                // full text. It stays null when no stream came back.
                do {
                    val n = bufferedReader.read(cbuf)
                    if (n == -1) break
                    builder.append(cbuf, 0, n)
                } while (true)
                body = builder.toString()
            }
        } finally {
            inputStream?.close()
            connection?.disconnect()
        }

        return RequestResult(code, 2, body)
    }

    /**
     * True only when the source has the quality and the cached, possibly resized set is non-null.
     */
    override fun hasProfile(quality: Int): Boolean {
        if (!(owner as ProfileSource).hasProfile(quality)) return false
        return getQualityInfo(quality) != null
    }

    // Results are cached per quality, a missing profile included.
    fun getQualityInfo(quality: Int): EncoderProfileSet? {
        val map = cache as HashMap<Int, EncoderProfileSet?>
        if (map.containsKey(quality)) return map[quality]

        val provider = owner as ProfileSource
        val result: EncoderProfileSet?

        if (!provider.hasProfile(quality)) {
            result = null
        } else {
            // The source has just reported the quality, so its profiles are taken as non-null; !!
            // throws if not.
            val baseProfiles = provider.getProfiles(quality)!!
            val quirk = config as QuirkSet
            var size: Size? = null
            // Only whether any non-null StretchedVideoResolutionQuirk exists matters, and the
            // first one ends the loop. Quality 4, 5 or 6 then picks a 4:3 size (5 gives 960×720),
            // while any other quality leaves size null.
            for (unused in quirk.getAll(StretchedVideoResolutionQuirk::class.java)) {
                if (unused == null) continue

                size = when (quality) {
                    4 -> Size(640, 480)
                    5 -> Size(960, 720)
                    6 -> Size(1440, 1080)
                    else -> null
                }
                break
            }

            // Without a size the source's set is used unchanged.
            if (size == null) {
                result = baseProfiles
            } else {
                // Each video profile is copied with only its width and height replaced. Audio
                // profiles, default duration and file format come from the base set.
                val modifiedList = ArrayList<VideoProfile>()
                for (j in baseProfiles.getVideoProfiles() as List<VideoProfile>) {
                    modifiedList.add(
                        VideoProfile(
                            j.codec, j.mediaType, j.bitrate, j.frameRate,
                            size.width,
                            size.height,
                            j.profile, j.bitDepth, j.chromaSubsampling, j.hdrFormat
                        )
                    )
                }

                // With no video profiles to copy the result is null, which hasProfile then reports
                // as false.
                result = if (modifiedList.isEmpty()) {
                    null
                } else {
                    val durationSeconds = baseProfiles.getDefaultDurationSeconds()
                    val fileFormat = baseProfiles.getRecommendedFileFormat()
                    EncoderProfilesFactory.create(
                        baseProfiles.getAudioProfiles(),
                        modifiedList,
                        durationSeconds,
                        fileFormat
                    )
                }
            }
        }

        // Stored even when null, so the source and quirk lookup run at most once per quality.
        map[quality] = result
        return result
    }

    /**
     * Logs the code, then posts a RevokeTask for the object in owner to the search runtime's
     * dispatcher handler, so it runs on that handler's thread.
     */
    fun onRevokeFailure(code: Int) {
        CommonUtils.log("GlobalSearchImpl", "onRevokeFailure:$code")
        val dispatcher = SearchRuntime.dispatcher
        val task = RevokeTask(0, this, owner as E_2)
        dispatcher.handler.post(task)
    }

    /**
     * Each call builds a new EventRuntime from two fresh clocks and the scheduler, uploader and
     * initializer taken from the providers in owner, config and cache.
     */
    override fun get(): Any {
        val wallTimeClock = WallTimeClock(8)
        val uptimeClock = UptimeClock(8)
        val scheduler = (owner as InstanceProvider).get() as EventScheduler
        val uploader = (config as ProviderFactory).get() as EventUploader
        val initializer = (cache as CachedProvider).get() as UploaderInitializer
        return EventRuntime(wallTimeClock, uptimeClock, scheduler, uploader, initializer)
    }

    /**
     * Goes through the same cache as hasProfile, so interface callers see the resized sets.
     */
    override fun getProfiles(quality: Int): EncoderProfileSet? {
        return getQualityInfo(quality)
    }

    override fun onResponse(call: HttpCall, response: HttpResponse) {
        val isSuccessful = response.isSuccessful()
        val callback = owner as ResultCallback
        val request = config as ImageRequest

        // An unsuccessful response becomes an error carrying "HTTP " and the code, for example
        // "HTTP 404".
        if (!isSuccessful) {
            val networkPolicy = request.networkPolicy
            val httpStatusMessage = "HTTP " + response.code
            callback.onError(WrappedException(httpStatusMessage, 13))
            return
        }
        val disk = ImageOrigin.DISK
        val network = ImageOrigin.NETWORK
        // A response with a cacheResponse counts as from disk, otherwise from the network. A disk
        // response declaring zero length is closed and reported as empty content.
        val dataSource = if (response.cacheResponse == null) network else disk
        val responseBody = response.body
        if (dataSource == disk && responseBody.contentLength() == 0L) {
            responseBody.close()
            callback.onError(EmptyContentException("Received response with 0 content-length header."))
            return
        }
        if (dataSource == network && responseBody.contentLength() > 0L) {
            responseBody.contentLength()
            val listeners = (cache as Picasso).l
            // Any registered listener ends in a ClassCastException.
            if (listeners.size > 0) {
                listeners[0].javaClass
                throw ClassCastException()
            }
        }
        // The whole body is read into a byte array and decoded with ImageDecoder. The wrapper
        // records any IOException raised while reading, and it is rethrown after decoding so the
        // callback sees it.
        try {
            val source = responseBody.source()
            val catchingSource = ExceptionCatchingSource(source)
            val src = ImageDecoder.createSource(
                ByteBuffer.wrap(Sources.buffer(catchingSource).readByteArray())
            )
            val bitmap = ImageDecoder.decodeBitmap(src, DecodeListener(request))
            val caught = catchingSource.caughtException as IOException?
            if (caught != null) {
                throw caught
            }
            callback.onSuccess(DecodedBitmap(bitmap, dataSource, 0))
        } catch (e: IOException) {
            // Any IOException closes the body before the callback hears of it.
            responseBody.close()
            callback.onError(e)
        }
    }

    /**
     * Initialisation succeeded: the runtime in config is attached to the provider in owner.
     * appContext is whatever io.sentry.config.a.l returns for the activity in cache.
     */
    override fun onSuccess(result: Any?) {
        val runtime = config as CameraRuntime
        val provider = owner as CameraProviderImpl
        provider.runtime = runtime
        provider.appContext = io.sentry.config.a.l(cache as ImageSearchCameraActivity)
    }

    /**
     * Builds a C_2 from the Application held by config, H_2.b once it has gone through J_2.c, and
     * the B_2 that the provider in cache yields, with false as the last argument.
     */
    override fun zzb(): Any {
        val consentConfig = (owner as i3_2).zzb() as com.google.android.gms.internal.consent_sdk.a
        val application = (config as G2_2).h as Application
        val b = H_2.b
        J_2.c(b)
        val b_ = (cache as i3_2).zzb() as B_2
        return C_2(application, b, b_, false)
    }

    companion object {
        /**
         * Joins params as key=value pairs with "&", encoding values (not keys) as UTF-8 with null
         * as empty, in HashMap iteration order. The query follows "?", or directly a base ending
         * in "&", or "&" after another "?". For example, /p with {a: "x y"} gives /p?a=x+y. The
         * first entry is taken before hasNext is checked.
         */
        @JvmStatic
        @Throws(UnsupportedEncodingException::class)
        fun buildUrl(baseUrl: String, params: HashMap<*, *>): String {
            val builder = StringBuilder()
            val iterator = params.entries.iterator()
            val first = iterator.next()
            builder.append(first.key as String?)
            builder.append("=")
            builder.append(if (first.value != null) URLEncoder.encode(first.value as String, "UTF-8") else "")
            while (iterator.hasNext()) {
                val entry = iterator.next()
                builder.append("&")
                builder.append(entry.key as String?)
                builder.append("=")
                builder.append(if (entry.value != null) URLEncoder.encode(entry.value as String, "UTF-8") else "")
            }
            val queryParams = builder.toString()
            return if (queryParams.isEmpty()) {
                baseUrl
            } else {
                "$baseUrl${
                    if (baseUrl.contains("?")) {
                        if (baseUrl.endsWith("&")) queryParams else "&$queryParams"
                    } else {
                        "?$queryParams"
                    }
                }"
            }
        }

    }
}
