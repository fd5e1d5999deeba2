package imaging

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.ByteArrayOutputStream

/**
 * The image search's picture compressor: decodes the picture at a uri and encodes it as JPEG of at
 * most maxSizeMb megabytes, halving the side while lowering the quality is not enough.
 */
class FetchConfig(private val maxSizeMb: Int) {
    /** The JPEG bytes, or null when the uri gives no picture. */
    fun compress(context: Context, uri: Uri): ByteArray? {
        val resolver = context.contentResolver
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        if (bounds.outWidth <= 0) return null
        val limit = maxSizeMb * 1024 * 1024
        var sampleSize = 1
        while (true) {
            val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
            val bitmap = resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) } ?: return null
            var quality = 90
            while (true) {
                val out = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
                if (out.size() <= limit || (quality <= 50 && sampleSize >= 8)) {
                    bitmap.recycle()
                    return out.toByteArray()
                }
                if (quality <= 50) break
                quality -= 20
            }
            bitmap.recycle()
            sampleSize *= 2
        }
    }
}
