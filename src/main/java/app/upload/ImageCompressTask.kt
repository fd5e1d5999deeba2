/*
 * Prepares a picked image for upload and sends it through SentryClient.uploadImage. When
 * extra.compress returns a bitmap, that bitmap is uploaded. When it returns null, the failure is
 * tracked, the image is decoded straight from its uri with ImageDecoder, and the bitmap is encoded
 * as JPEG and uploaded as bytes.
 */
package app.upload

import analytics.AnalyticsTracker
import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import com.mi.ai.search.business.answers.bean.FileInfo
import app.dispatch5.SentryClient
import java.io.ByteArrayOutputStream

suspend fun SentryClient.imageCompressTask(context: Context, fileInfo: FileInfo) {
    this.extra.compress(context, fileInfo.uri)?.also { bitmap ->
        SentryClient.uploadImage(this, context, fileInfo, bitmap)
    } ?: run {
        // Compression failed: decode the image directly and encode it as JPEG
        AnalyticsTracker.trackEvent("ai_answer_image_compression_failed", hashMapOf<String, String>())
        val inputStream = ImageDecoder.createSource(context.getContentResolver(), fileInfo.uri)
        val bitmap = ImageDecoder.decodeBitmap(inputStream, SampleSizeHeaderListener())
        ByteArrayOutputStream().also {
            // Quality 60 on the 0–100 JPEG scale keeps the fallback payload smaller than a
            // lossless encode would.
            bitmap.compress(
                Bitmap.CompressFormat.JPEG,
                60, it
            )
        }.toByteArray()?.also {
            SentryClient.uploadImage(this, context, fileInfo, it)
        }
    }
}
