/*
 * Builds one Picasso instance per loader and uses it to load each ImageRequest URL into an
 * ImageView. The instance combines a shared three-thread executor, an OkHttp disk cache sized from
 * the volume, a memory cache sized from the heap class, and two extra request handlers. Every
 * request goes through createRequest, so both display and load get the same network policy. The
 * closing check runs only after Picasso is built, so construction in the Branch process throws
 * after setup has already finished.
 */
package io.branch.search.internal.image

import android.app.ActivityManager
import android.content.pm.ApplicationInfo
import android.graphics.drawable.Drawable
import android.os.StatFs
import android.widget.ImageView
import com.squareup.picasso3.Picasso
import okhttp3.Cache
import okhttp3.OkHttpClient
import com.squareup.picasso3.NetworkPolicy
import com.squareup.picasso3.Callback
import com.squareup.picasso3.RequestCreator
import com.squareup.picasso3.EventListener
import com.squareup.picasso3.RequestHandler
import com.squareup.picasso3.Picasso.RequestTransformer
import io.branch.search.internal.image.LetterTileRequestHandler
import io.branch.search.internal.util.AppContextHelper
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.max
import kotlin.math.min

/**
 * Internal class for the [Picasso] implementation of the [ImageLoader].
 */
internal class PicassoImageLoader(context: AppContextHelper) :
    ImageLoader() {
    companion object {
        /**
         * Lazily created once and shared by all loader instances, so their Picasso instances share
         * the same three threads.
         */
        private val sharedThreadPool: ExecutorService by lazy {
            Executors.newFixedThreadPool(3)
        }
    }

    private val picasso: Picasso

    private fun createRequest(request: ImageRequest): RequestCreator {
        // NO_CACHE skips reading from the disk cache and NO_STORE skips writing to it, so these
        // requests bypass the OkHttp cache configured in init.
        return picasso.load(request.url)
            .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
    }

    override fun display(url: ImageRequest, into: ImageView, placeholder: Drawable?) {
        val request = createRequest(url)
        // A null placeholder leaves the request unchanged.
        placeholder?.let { request.placeholder(placeholder) }

        // With a null callback, success and failure go unreported to the caller.
        request.into(into, null)
    }

    override fun load(
        url: ImageRequest,
        into: ImageView,
        placeholderResId: Int,
        errorCallback: ImageLoader.ErrorCallback
    ) {
        val request = createRequest(url)
        request.placeholder(placeholderResId)
        request.into(
            into,
            ErrorCallbackAdapter(
                errorCallback
            )
        )
    }

    /**
     * Forwards only failures to the ImageLoader callback; success is ignored.
     */
    private class ErrorCallbackAdapter(private val errorCallback: ImageLoader.ErrorCallback) :
        Callback {
        override fun onSuccess() {
        }

        override fun onError(t: Throwable) {
            errorCallback.onError(t)
        }
    }

    init {
        val ctx = context.context
        val transformers = ArrayList<RequestTransformer>()
        val requestHandlers = ArrayList<RequestHandler>()
        val listeners = ArrayList<EventListener>()

        val ccContext = ctx.applicationContext
        val service = sharedThreadPool

        requestHandlers.add(LetterTileRequestHandler(context.context.resources))
        requestHandlers.add(
            ImageUriResolver(context.context, 0, 0)
        )

        val disk = ccContext.applicationContext.cacheDir
        val picassoDir = File(disk, "picasso-cache")
        if (!picassoDir.exists()) {
            picassoDir.mkdirs()
        }

        // The budget is 2% of the total volume size, not its free space. For example, a 64 GiB
        // volume gives about 1.28 GiB, which is clamped to 50 MiB. A 100 MiB volume gives 2 MiB,
        // which is raised to 5 MiB. If StatFs rejects the path, 5 MiB is used.
        var available: Long
        try {
            val statFs = StatFs(picassoDir.absolutePath)
            available = statFs.blockCountLong * statFs.blockSizeLong
            // Target 2% of the total space.
            available /= 50
        } catch (ignored: IllegalArgumentException) {
            available = 5L * 1024 * 1024
        }
        // Bound inside min/max size for disk cache.
        val maxSize = max(min(available, (50 * 1024 * 1024).toLong()), (5 * 1024 * 1024).toLong())
        val diskCache = Cache(picassoDir, maxSize)

        val client = OkHttpClient.Builder().cache(diskCache).build()

        val activityManager = ccContext.getSystemService(ActivityManager::class.java)
        // The memory cache is one seventh of the heap class in bytes. For example, a memoryClass
        // of 256 gives 268435456 / 7 = 38347922 bytes. The large class is used only when the
        // manifest requests a large heap.
        val largeHeap = (ccContext.applicationInfo.flags and ApplicationInfo.FLAG_LARGE_HEAP) != 0
        val memoryClass = if (largeHeap) activityManager!!.largeMemoryClass else activityManager!!.memoryClass
        val cacheSize = (1024 * 1024 * memoryClass.toLong() / 7).toInt()

        picasso = Picasso.Builder(ccContext).executor(service).client(client).withCacheSize(cacheSize).apply {
            transformers.forEach(::addRequestTransformer)
            requestHandlers.forEach(::addRequestHandler)
            listeners.forEach(::addEventListener)
        }.build()

        // Check sanity after init
        check(!context.isBranchProcess()) { "Picasso is not to be used in the BncProcess" }
    }
}
