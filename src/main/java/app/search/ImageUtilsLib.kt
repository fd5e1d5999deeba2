/*
 * Static helpers over unrelated data: a yes or no test of tab indices against three fields of a
 * mode, a YUV_420_888 image packed into an NV21 array and encoded as JPEG behind a set of Exif
 * attributes, a Bundle read that depends on the API level, a greedy walk over a map of versioned
 * slots, and a logger built from a name and a handler. They share no state and read only their
 * arguments and a few static values, so they can be called in any order.
 */
package app.search

import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.result.ActivityResult
import java.io.ByteArrayOutputStream
import java.nio.ByteOrder
import java.util.Collections
import java.util.TreeMap
import kotlin.math.min

/**
 * Library code of ImageUtils (Room prefetch check, the camera YUV to JPEG
 * compressor, a Bundle parcelable compat read, a range read, a Sentry logger factory); nothing in
 * the project calls it. Kept here whole, left out of the build.
 */
class ImageUtilsLib {
    companion object {
        @JvmStatic
        fun shouldPrefetch(
            mode: androidx.room.b_2,
            currentTab: Int,
            tabIndex: Int
        ): Boolean {
            // True only when currentTab is strictly past tabIndex, so equal indices go to the
            // second test. If mode.l is also set, the answer is false. Otherwise the answer needs
            // mode.k, and currentTab must be absent from mode.m; a null mode.m excludes nothing.
            // Example: currentTab 2, tabIndex 1, mode.l false, mode.k true and mode.m {2} gives
            // false.
            val isSameTab = currentTab > tabIndex
            return if (isSameTab && mode.l) false
            else mode.k && (mode.m == null || !mode.m.contains(currentTab))
        }

        @JvmStatic
        @Throws(Q.a::class)
        fun compressYuvToJpeg(image: B.b0_2, cropRect: Rect?, jpegQuality: Int, rotationDegrees: Int): ByteArray? {
            // Any other format fails with IllegalArgumentException from require before any buffer
            // is touched.
            require(image.N() == ImageFormat.YUV_420_888) {
                "Incorrect image format of the input image proxy: ${image.N()}"
            }
            val planes = image.e()
            val plane0 = planes[0]
            val plane1 = planes[1]
            val plane2 = planes[2]
            val buffer0 = plane0.L()
            val buffer1 = plane1.L()
            val buffer2 = plane2.L()
            buffer0.rewind()
            buffer1.rewind()
            buffer2.rewind()
            val remainingA = buffer0.remaining()
            // The array holds every byte left in the Y buffer plus half of width times height for
            // the chroma pairs. When the Y rows carry padding, the tail past the w*h*3/2 bytes
            // that are filled stays zero. Example: 640x480 with 307200 Y bytes gives 460800.
            val realData = image.width * image.height / 2 + remainingA
            val dataBuffer = ByteArray(realData)
            var offset = 0
            for (i in 0 until image.height) {
                buffer0.get(dataBuffer, offset, image.width)
                offset += image.width
                // After the copy, the position is the row start plus width. So padding equals the
                // row start, and the next row begins one plane0.R() step later, capped at the
                // buffer's end. Example: with width 4 and R() 8, row 0 copies bytes 0 to 3, then
                // the position moves to 8.
                val padding = buffer0.position() - image.width
                val nextPosition = min(remainingA, padding + plane0.R())
                buffer0.position(nextPosition)
            }

            val chromaHeight = image.height / 2
            val chromaWidth = image.width / 2
            val vRowStride = plane2.R()
            val uRowStride = plane1.R()
            val vPixelStride = plane2.P()
            val uPixelStride = plane1.P()

            // Interleave V and U samples after the Y plane (NV21 layout)
            val vRow = ByteArray(vRowStride)
            val uRow = ByteArray(uRowStride)
            for (row in 0 until chromaHeight) {
                // The last row of a plane may hold fewer bytes than its stride, so each read is
                // capped at what remains; ByteBuffer.get would otherwise throw
                // BufferUnderflowException.
                buffer2.get(vRow, 0, min(vRowStride, buffer2.remaining()))
                buffer1.get(uRow, 0, min(uRowStride, buffer1.remaining()))
                var vPos = 0
                var uPos = 0
                // Samples are taken every pixel-stride bytes, so a stride of 2 reads indices 0, 2,
                // 4 and so on. V is written first in each pair, and a width or height that is odd
                // loses its last chroma column or row to the integer halving.
                for (col in 0 until chromaWidth) {
                    dataBuffer[offset++] = vRow[vPos]
                    dataBuffer[offset++] = uRow[uPos]
                    vPos += vPixelStride
                    uPos += uPixelStride
                }
            }

            val yuvImage = YuvImage(
                dataBuffer,
                ImageFormat.NV21,
                image.width,
                image.height,
                null
            )
            val out = ByteArrayOutputStream()

            // Exif attributes written in front of the encoded jpeg
            val exifBuilder = J.i_2(ByteOrder.BIG_ENDIAN)
            val attributes = exifBuilder.a
            exifBuilder.c("Orientation", 1.toString(), attributes)
            exifBuilder.c("XResolution", "72/1", attributes)
            exifBuilder.c("YResolution", "72/1", attributes)
            exifBuilder.c("ResolutionUnit", 2.toString(), attributes)
            exifBuilder.c("YCbCrPositioning", 1.toString(), attributes)
            exifBuilder.c("Make", Build.MANUFACTURER, attributes)
            exifBuilder.c("Model", Build.MODEL, attributes)
            image.z()?.c(exifBuilder)
            exifBuilder.d(rotationDegrees)
            exifBuilder.c("ImageWidth", image.width.toString(), attributes)
            exifBuilder.c("ImageLength", image.height.toString(), attributes)
            val ifds = Collections.list(J.h_2(exifBuilder))
            // The second and third maps get their default tags only when they already hold
            // entries; an empty map is left empty.
            if (!(ifds[1] as Map<*, *>).isEmpty()) {
                exifBuilder.b("ExposureProgram", 0.toString(), ifds)
                exifBuilder.b("ExifVersion", "0230", ifds)
                exifBuilder.b("ComponentsConfiguration", J.j.f, ifds)
                exifBuilder.b("MeteringMode", 0.toString(), ifds)
                exifBuilder.b("LightSource", 0.toString(), ifds)
                exifBuilder.b("FlashpixVersion", "0100", ifds)
                exifBuilder.b("FocalPlaneResolutionUnit", 2.toString(), ifds)
                exifBuilder.b("FileSource", 3.toString(), ifds)
                exifBuilder.b("SceneType", 1.toString(), ifds)
                exifBuilder.b("CustomRendered", 0.toString(), ifds)
                exifBuilder.b("SceneCaptureType", 0.toString(), ifds)
                exifBuilder.b("Contrast", 0.toString(), ifds)
                exifBuilder.b("Saturation", 0.toString(), ifds)
                exifBuilder.b("Sharpness", 0.toString(), ifds)
            }
            if (!(ifds[2] as Map<*, *>).isEmpty()) {
                exifBuilder.b("GPSVersionID", "2300", ifds)
                exifBuilder.b("GPSSpeedRef", "K", ifds)
                exifBuilder.b("GPSTrackRef", "T", ifds)
                exifBuilder.b("GPSImgDirectionRef", "T", ifds)
                exifBuilder.b("GPSDestBearingRef", "T", ifds)
                exifBuilder.b("GPSDestDistanceRef", "K", ifds)
            }
            val exifData = J.j(exifBuilder.b, ifds)
            val outputStream = J.k_2(out, exifData)

            val writeCrop = cropRect == null
            val cropRect1 =
                if (writeCrop) Rect(0, 0, image.width, image.height) else cropRect
            // A false return from compressToJpeg becomes a Q.a exception with a fixed message. On
            // success, the bytes are read from out, the stream that was handed to J.k_2 together
            // with the Exif data.
            if (!yuvImage.compressToJpeg(cropRect1, jpegQuality, outputStream)) {
                throw Q.a("YuvImage failed to encode jpeg.")
            }
            return out.toByteArray()
        }

        /**
         * From API level 34, the read is left to I.b_2.b with the key and the bundle as given.
         * Below that, a null bundle throws NullPointerException, and a missing key or a value of
         * any type other than ActivityResult gives null.
         */
        @JvmStatic
        fun getParcelableCompat(key: String, bundle: Bundle?): Any? = if (Build.VERSION.SDK_INT >= 34) {
            I.b_2.b(key, bundle)
        } else {
            val parcelable: Parcelable? = bundle!!.getParcelable(key)
            if (ActivityResult::class.java.isInstance(parcelable)) {
                parcelable
            } else {
                null
            }
        }

        @JvmStatic
        fun valuesInRange(history: Z1.h_2, from: Int, to: Int): List<Any?>? {
            // Equal ends give an empty list. Null means the walk got stuck, because a slot was
            // missing from history.h or none of its keys could move it on.
            if (from == to) return emptyList()
            val goingForward = to > from

            val result = mutableListOf<Any?>()
            var current = from

            while (if (goingForward) current < to else current > to) {
                val slotMap = (history.h as Map<Int, TreeMap<Int, Any?>>)[current] ?: return null

                val entrySet = if (goingForward) {
                    slotMap to slotMap.descendingKeySet()
                } else {
                    slotMap to slotMap.keys
                }

                val valueMap = entrySet.first
                val versionKeys = entrySet.second

                var found = false
                for (version in versionKeys) {
                    if (goingForward) {
                        // Forward walks try keys largest first within current+1 to to; backward
                        // walks try keys smallest first within to to current-1. Each step
                        // therefore jumps as far as the slot allows without passing to. Example:
                        // from 1 to 4, with h[1] keys 2, 3, 5 and h[3] key 4, key 5 is skipped and
                        // 3 is taken, then 4 is taken, giving the values stored under 3 and 4.
                        if (version > to || version < current + 1) continue
                    } else {
                        if (version < to || version >= current) continue
                    }

                    val value = valueMap[version]!!
                    result.add(value)
                    current = version
                    found = true
                    break
                }

                if (!found) return null
            }

            return result
        }

        @JvmStatic
        fun createSentryLogger(
            name: String,
            handler: i1.a?
        ): io.sentry.k_2 {
            val sampleRate = j1.a.m
            return io.sentry.k_2(
                name,
                handler,
                sampleRate,
                Fc.I_2.b(Fc.S_2.b.plus(Fc.I_2.d()))
            )
        }
    }
}
