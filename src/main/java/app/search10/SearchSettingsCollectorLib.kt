/*
 * Implements several library callback interfaces in one class. The int kind matters only in
 * getFlag; the other overrides ignore it. Result codes become ProfileInstaller log lines, stack
 * traces lose repeated blocks, a postview request becomes a rotated Bitmap, two module versions
 * are compared, a loader is built from a registry, and a flag value is read. No state is shared
 * between calls apart from kind, which is fixed at construction.
 */
package app.search10

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.camera.core.ImageProcessingUtil
import app.analytics.AnalyticsEvent
import app.dispatch2.CaptureException
import app.dispatch2.FrameImage
import app.dispatch2.ImageReaderWrapper
import app.flags.FlagSupplier
import app.flags.ValueLookup
import app.loader.ConvertingLoader
import app.loader.Loader
import app.loader.LoaderFactory
import app.loader.LoaderRegistry
import app.loader.UrlModel
import app.media.ReaderFactory
import app.modules.ModuleSelector
import app.modules.ModuleVersions
import app.postview.ProcessingRequest
import app.processing.ImageOperation
import app.profile.InstallerCallback
import app.search.ImageUtils
import app.settings.DatabaseCaches
import app.settings.IntentWrapper
import app.settings.SettingDbManager
import app.settings.SettingsKeys
import app.task.HideAppsHelper
import app.text.Splitter
import app.trace.StackTraceFilter
import app.tracking.SuggestionLoader
import app.ui.ViewBinder
import app.versions.VersionSelection
import com.google.android.gms.internal.measurement.H3_2
import com.google.android.gms.internal.measurement.I3_2
import com.google.android.gms.internal.measurement.J3
import com.google.android.gms.internal.measurement.K3_2
import com.google.android.gms.internal.measurement.L2_2
import com.google.android.gms.internal.measurement.N2_2
import com.google.gson.internal.ObjectConstructor
import logging.Logger
import java.io.InputStream
import java.io.Serializable
import java.nio.ByteBuffer
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashSet
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// Left out of the build (README): the library roles of SearchSettingsCollector
// (ProfileInstaller diagnostics, stack trace trimming, CameraX image processing, Gson object constructor,
// module version selection, a Glide loader factory, measurement flags), moved here unchanged; nothing
// creates SearchSettingsCollector with their kinds.
class SearchSettingsCollectorLib(@JvmField val kind: Int) : StackTraceFilter, InstallerCallback, LoaderFactory,
    ObjectConstructor<Any>, ImageOperation, ModuleSelector, ValueLookup, FlagSupplier {

    /**
     * Fixes kind at 11 and gives the view to a new ViewBinder, which this object does not keep.
     */
    constructor(view: View) : this(11) {
        ViewBinder(view).view = view
    }

    /**
     * Maps a result code to its constant name. Unlisted codes such as 0 or 9 give an empty
     * message, and that empty message is still logged at debug level.
     */
    override fun onResultReceived(code: Int, data: Serializable?) {
        val message = when (code) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        // Codes 6, 7 and 8 are logged as errors with data cast to Throwable, so for them data must
        // be null or a Throwable.
        if (code != 6 && code != 7 && code != 8) {
            Log.d("ProfileInstaller", message)
        } else {
            Log.e("ProfileInstaller", message, data as Throwable?)
        }
    }

    /**
     * Returns null for every key and fallback.
     */
    override fun lookup(key: String?, fallback: String?): String? = null

    override fun onProfileCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    /**
     * Each call returns a new empty LinkedHashSet, which keeps insertion order.
     */
    override fun construct(): Any = LinkedHashSet<Any?>()

    /**
     * Walks the trace once. When an element was already seen at previousIndex, it checks whether
     * the block from previousIndex up to here repeats immediately; if so, it keeps or drops that
     * whole block and jumps past it. Example: A,B,A,B,A,B,C keeps all seven frames. A two-frame
     * block occurring 12 times in a row keeps 10 occurrences and drops 4 frames.
     */
    override fun trim(elements: Array<StackTraceElement>): Array<StackTraceElement> {
        // 折叠连续重复的调用栈片段，同一片段最多保留 10 份
        val lastIndexes = HashMap<StackTraceElement, Int>()
        val trimmed = arrayOfNulls<StackTraceElement>(elements.size)
        var repeatCount = 1
        var trimmedSize = 0
        var index = 0
        while (index < elements.size) {
            val element = elements[index]
            // Only the element that starts a block has its index recorded, because the loop jumps
            // past the rest of a repeated block.
            val previousIndex = lastIndexes[element]
            var lastIndex = index
            var repeated = false
            if (previousIndex != null) {
                val blockLength = index - previousIndex
                // A block is tested only when a full copy of it fits before the end of the array.
                if (index + blockLength <= elements.size) {
                    repeated = true
                    for (offset in 0 until blockLength) {
                        if (elements[previousIndex + offset] != elements[index + offset]) {
                            repeated = false
                            break
                        }
                    }
                    if (repeated) {
                        // repeatCount includes the first occurrence. Once it reaches 10, further
                        // repeats are still jumped over but not copied.
                        if (repeatCount < 10) {
                            System.arraycopy(elements, index, trimmed, trimmedSize, blockLength)
                            trimmedSize += blockLength
                            repeatCount++
                        }
                        // Points lastIndex at the block's last element so the loop resumes right
                        // after the block, whether it was copied or dropped.
                        lastIndex = blockLength - 1 + index
                    }
                }
            }
            // Any element that does not start a repeat is kept and resets the count, so a run
            // broken by other frames starts counting anew.
            if (!repeated) {
                trimmed[trimmedSize] = elements[index]
                trimmedSize++
                repeatCount = 1
            }
            lastIndexes[element] = index
            index = lastIndex + 1
        }
        val result = arrayOfNulls<StackTraceElement>(trimmedSize)
        System.arraycopy(trimmed, 0, result, 0, trimmedSize)
        // If nothing was dropped, the input array itself is returned rather than the copy.
        if (trimmedSize < elements.size) {
            @Suppress("UNCHECKED_CAST")
            return result as Array<StackTraceElement>
        }
        return elements
    }

    /**
     * Format 35 takes the YUV path, and 256 and 4101 take the JPEG path. Any other format throws
     * IllegalArgumentException, which is not wrapped.
     */
    @Throws(Exception::class)
    override fun process(input: Any?): Any {
        val request = input as ProcessingRequest
        val format = request.format
        var readerWrapper: ImageReaderWrapper? = null
        val image = request.image
        val rotationDegrees = request.rotationDegrees
        try {
            if (format == 35) {
                val yuvImage = image as FrameImage
                // At 90 or 270 degrees the sides swap: a 640x480 frame rotated 90 gets a 480x640
                // reader.
                val swapped = rotationDegrees % 180 != 0
                val width = if (swapped) yuvImage.height else yuvImage.width
                val height = if (swapped) yuvImage.width else yuvImage.height
                readerWrapper = ImageReaderWrapper(ReaderFactory.create(width, height, 1, 2))
                // The direct buffer is sized from the unrotated frame at four bytes per pixel:
                // 640*480*4 = 1,228,800 bytes.
                val rgbImage = ImageProcessingUtil.c(
                    yuvImage, readerWrapper,
                    ByteBuffer.allocateDirect(yuvImage.width * yuvImage.height * 4), rotationDegrees, false
                )
                // The input is closed before the null check, so it is released even when no image
                // comes back.
                yuvImage.close()
                if (rgbImage == null) {
                    throw CaptureException("Can't covert YUV to RGB", null)
                }
                val bitmap = ImageUtils.toBitmap(rgbImage)
                rgbImage.close()
                return bitmap
            }
            if (format != 256 && format != 4101) {
                throw IllegalArgumentException("Invalid postview image format : $format")
            }
            val jpegImage = image as FrameImage
            val decoded = ImageUtils.toBitmap(jpegImage)
            jpegImage.close()
            val matrix = Matrix()
            matrix.postRotate(rotationDegrees.toFloat())
            return Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, matrix, true)
        } catch (e: UnsupportedOperationException) {
            val source = if (format == 35) "YUV" else "JPEG"
            throw CaptureException("Can't convert $source to bitmap", e)
        } finally {
            // The reader exists only on the YUV path and is closed on every exit, including when
            // an exception is thrown.
            readerWrapper?.close()
        }
    }
    override fun select(context: Context, moduleId: String, versions: ModuleVersions): VersionSelection {
        val result = VersionSelection()
        result.localVersion = versions.getLocalVersion(context, moduleId)
        val remoteVersion = versions.getRemoteVersion(context, moduleId, true)
        result.remoteVersion = remoteVersion
        // The 0,0 case is tested first because localVersion >= remoteVersion would otherwise give
        // -1 for it. Other examples: local 3, remote 3 gives -1; local 2, remote 5 gives 1.
        val localVersion = result.localVersion
        // 两者均为 0 时为 0；本地版本不低于远程时为 -1，否则为 1
        result.selection = if (localVersion == 0 && remoteVersion == 0) {
            0
        } else if (localVersion >= remoteVersion) {
            -1
        } else {
            1
        }
        return result
    }

    /**
     * Wraps the registry's UrlModel-to-InputStream loader in a ConvertingLoader.
     */
    override fun build(registry: LoaderRegistry): Loader =
        ConvertingLoader(registry.createLoader(UrlModel::class.java, InputStream::class.java), 1)

    /**
     * Each branch calls get() on a static field, discards the result, then reads and casts a
     * value. The returned type depends on kind: kind 23 narrows a Long to Int, 26 returns a
     * String, and the default returns a Boolean.
     */
    override fun getFlag(): Any = when (kind) {
        23 -> {
            L2_2.h.get()
            (N2_2.L.a() as Long).toInt()
        }
        24 -> {
            L2_2.h.get()
            N2_2.b.a() as Long
        }
        25 -> {
            L2_2.h.get()
            N2_2.Q.a() as Long
        }
        26 -> {
            I3_2.h.get()
            K3_2.e.a() as String
        }
        27 -> {
            L2_2.h.get()
            N2_2.F.a() as Long
        }
        28 -> {
            L2_2.h.get()
            N2_2.h.a() as Long
        }
        else -> {
            H3_2.h.get()
            J3.b.a() as Boolean
        }
    }
}
