package io.branch.search.internal.image

import android.content.Context
import io.branch.search.internal.transport.TransportChannel
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/**
 * Downloads images into a folder of the cache directory, one file per url, through the OkHttp
 * client of the request's transport channel ([clientFor]), and writes them out from there.
 */
internal class ClientImageDownloader(
    context: Context,
    private val clientFor: (TransportChannel) -> OkHttpClient
) : ImageDownloader() {
    private val dir = File(context.cacheDir, "bnc_images")
    private val executor = Executors.newSingleThreadExecutor()
    private val clients = ConcurrentHashMap<TransportChannel, OkHttpClient>()

    private fun fileFor(request: ImageRequest) = File(dir, Integer.toHexString(request.url.hashCode()) + "_" + request.url.length)

    /** Adds the number and total size of the stored images to a diagnostics [config]. */
    override fun applyConfig(config: JSONObject) {
        val files = dir.listFiles().orEmpty()
        config.put("image_cache", JSONObject().put("count", files.size).put("bytes", files.sumOf { it.length() }))
    }

    /** Downloads the image in the background unless it is stored already; a failure is dropped. */
    override fun startDownload(imageRequest: ImageRequest) {
        executor.execute { runCatching { download(imageRequest) } }
    }

    @Throws(IOException::class)
    override fun writeImage(imageRequest: ImageRequest, os: OutputStream) {
        download(imageRequest).inputStream().use { it.copyTo(os) }
    }

    /** Deletes every stored image. */
    override fun release() {
        dir.listFiles()?.forEach { it.delete() }
    }

    @Throws(IOException::class)
    private fun download(request: ImageRequest): File {
        val file = fileFor(request)
        if (file.exists()) return file
        dir.mkdirs()
        val client = clients.getOrPut(request.channel) { clientFor(request.channel) }
        client.newCall(Request.Builder().url(request.url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Image download failed: ${response.code}")
            // Written to a temporary file first, so a partial download is never read as an image.
            // Each download has its own temporary file; a failed one is deleted, not left behind.
            val tmp = File.createTempFile(file.name, ".tmp", dir)
            try {
                tmp.outputStream().use { out -> response.body!!.byteStream().copyTo(out) }
                if (!tmp.renameTo(file) && !file.exists()) throw IOException("Could not store ${file.name}")
            } finally {
                tmp.delete()
            }
        }
        return file
    }
}
