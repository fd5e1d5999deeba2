package loader

import android.graphics.BitmapFactory
import android.graphics.RectF
import android.net.Uri
import com.mi.ai.search.business.imageSearch.crop.cropview.CropImageView

/**
 * Kind 1: loads the picture at uri for the crop view (on its executor), scaled down to at most
 * twice the view's size, and shows it on the main thread; cropRect is the part to show, empty for
 * all of it. A picture that can't be read leaves the view as it was.
 */
class AdvertisingIdFetchTask(
    private val cropView: CropImageView,
    private val uri: Uri?,
    private val cropRect: RectF,
    private val kind: Int
) : Runnable {
    override fun run() {
        val source = uri ?: return
        val resolver = cropView.context.contentResolver
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        resolver.openInputStream(source)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        val limit = 2 * maxOf(cropView.width, cropView.height, 1080)
        var sampleSize = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sampleSize > limit) sampleSize *= 2
        val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        var bitmap = resolver.openInputStream(source)?.use { BitmapFactory.decodeStream(it, null, options) } ?: return
        if (!cropRect.isEmpty) {
            val left = (cropRect.left / sampleSize).toInt().coerceIn(0, bitmap.width - 1)
            val top = (cropRect.top / sampleSize).toInt().coerceIn(0, bitmap.height - 1)
            val width = (cropRect.width() / sampleSize).toInt().coerceIn(1, bitmap.width - left)
            val height = (cropRect.height() / sampleSize).toInt().coerceIn(1, bitmap.height - top)
            bitmap = android.graphics.Bitmap.createBitmap(bitmap, left, top, width, height)
        }
        val loaded = bitmap
        cropView.mainHandler.post { cropView.onImageLoaded(source, loaded) }
    }
}
