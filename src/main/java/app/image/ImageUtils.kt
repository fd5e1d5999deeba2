/*
 * Static helpers for picking and storing images and answers: they turn content URIs into files,
 * sample and decode bitmaps, read and copy EXIF data, and save or load dialogue answers through
 * the shared dialogueDb. The database helpers read dialogueDb afresh at each step and skip their
 * work when it is null, so it must be assigned before saveAnswer or loadAllAnswers have any
 * effect. decodeSampledBitmap relies on calculateInSampleSize, which also records the picture's
 * bounds in imageWidth and imageHeight. copyExifAttributes and getImageOrientation both resolve
 * files through getFileFromUri, which queries content providers through getDataColumn. The rest
 * are small rounding, duration, cursor and Future utilities, plus an abstract base whose kind
 * changes how hashCode and toString behave.
 */
package app.image

import androidx.lifecycle.MutableLiveData
import app.altefen.UpdateAnswerTimeAction
import app.async.DispatchFunction
import app.cache.base.SearchBeforeDwellTimeEvent
import app.dispatch2.AppUtils
import androidx.appcompat.content.res.AppCompatResources
import app.imagesearch.DispatchLambda
import logging.Logger
import app.settings.DbQueryAction
import app.tracking.SuggestionLoader
import app.util4.ExceptionUtils
import android.content.ContentUris
import android.content.Context
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.media.ExifInterface
import android.net.Uri
import android.os.Environment
import android.os.SystemClock
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import com.mi.ai.search.business.answers.bean.AiAnswerSource
import com.mi.ai.search.business.answers.bean.AlteFenBean
import com.mi.ai.search.business.answers.bean.AlteFenResult
import com.mi.ai.search.business.answers.bean.AlteFenTableBean
import com.mi.ai.search.business.answers.bean.PickFileBean
import com.mi.ai.search.business.answers.database.AlteFenDialogueDB
import com.mi.ai.search.business.answers.database.AlteFenDialogueDB_Impl
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Locale
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit

/**
 * Base for byte transformers; each subclass supplies transformBytes, and the kind passed to the
 * constructor decides whether hashCode and toString use the class name or the inherited identity
 * behaviour.
 */
abstract class ImageUtils(@JvmField val kind: Int) {
    abstract fun transformBytes(bytes: ByteArray): ByteArray

    // Kind 7 identifies instances by their class name.
    override fun hashCode(): Int {
        return when (kind) {
            7 -> toString().hashCode()
            else -> super.hashCode()
        }
    }

    /**
     * For kind 7 two instances of the same subclass print the same name, so hashCode above gives
     * them equal hashes; other kinds keep Object's default text.
     */
    override fun toString(): String {
        return when (kind) {
            7 -> this::class.simpleName!!
            else -> super.toString()
        }
    }

    companion object {
        /** The device's cached "user_setup_complete" value; -1 until it is read. */
        @JvmField
        var provisionStatus: Int = -1
        /**
         * Room database that every answer helper reads; while it is null, saveAnswer stores
         * nothing and loadAllAnswers returns null.
         */
        @JvmField
        var dialogueDb: AlteFenDialogueDB? = null
        /**
         * Written by calculateInSampleSize with the full, unsampled width of the last image it
         * measured; imageHeight below is written the same way.
         */
        @JvmField
        var imageWidth: Int = 0
        @JvmField
        var imageHeight: Int = 0
        @JvmField
        var currentIndex = -1
        /**
         * Rethrows only VirtualMachineError, ThreadDeath and LinkageError; any other throwable
         * returns normally, so a caller can swallow ordinary failures while fatal ones still
         * escape.
         */
        @JvmStatic
        fun rethrowFatal(e: Throwable) {
            when (e) {
                is VirtualMachineError -> throw e
                is ThreadDeath -> throw e
                is LinkageError -> throw e
            }
        }
        @JvmStatic
        fun toFailureResult(result: Result<Any?>): Pair<Boolean, String?> {
            val isFailure = result.isFailure
            val isSuccess = !isFailure
            if (!isFailure) {
                val collection = result.getOrNull() as Collection<*>?
                if (collection == null || collection.isEmpty()) {
                    return Pair(false, "NoResult")
                }
            }
            val e = result.exceptionOrNull()
            return Pair(isSuccess, e?.javaClass?.simpleName)
        }
        @JvmStatic
        fun calculateInSampleSize(context: Context, uri: Uri, maxSize: Int): Int {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            var stream: InputStream? = null
            try {
                // A missing file is ignored here, so the bounds are never filled in; the stream is
                // closed in every case.
                stream = context.contentResolver.openInputStream(uri)
                BitmapFactory.decodeStream(stream, null, options)
            } catch (e: FileNotFoundException) {
            } finally {
                closeQuietly(stream)
            }
            imageWidth = options.outWidth
            imageHeight = options.outHeight
            var inSampleSize = 1
            while (options.outWidth / inSampleSize > maxSize || options.outHeight / inSampleSize > maxSize) {
                inSampleSize *= 2
            }
            return inSampleSize
        }
        @JvmStatic
        fun saveAnswer(bean: AlteFenBean) {
            val sessionId = bean.sessionId
            if (sessionId != null) {
                val question = bean.question
                val pickFileBean = bean.pickFileBean
                val result = bean.result.value
                val list = bean.relatedQuestions.value
                val s = bean.additionalQuestion.value
                val source = bean.source.value
                val sessionId1 = bean.sessionId
                val time = bean.time
                val index = bean.index
                // The leading 0 is the row id passed to the table bean; the LiveData fields are
                // stored as plain values.
                val alteFenTableBean = AlteFenTableBean(0, question, pickFileBean, result, list, s,
                    source = source, sessionId = sessionId1, index = index, time = time)
                val db = dialogueDb
                val dao = if (db != null) db.dialogueDao() else null
                var exists: Boolean? = null
                if (db != null && dao != null) {
                    val index1 = alteFenTableBean.index
                    val query = DbQueryAction(sessionId, index1, 2)
                    exists = AppUtils.executeTransaction(dao.database as AlteFenDialogueDB_Impl, true, false, query) as Boolean
                }
                // A null result (no database) and false both skip this step.
                if (exists == true) {
                    val db1 = dialogueDb
                    if (db1 != null) {
                        val dao1 = db1.dialogueDao()
                        if (dao1 != null) {
                            val index1 = alteFenTableBean.index
                            val query = DbQueryAction(sessionId, index1, 3)
                            AppUtils.executeTransaction(dao1.database as AlteFenDialogueDB_Impl, false, true, query)
                        }
                    }
                }
                // Only answers after the first refresh the session's time; for index 1 or below
                // the stored time is left as it is.
                if (alteFenTableBean.index > 1) {
                    val db1 = dialogueDb
                    if (db1 != null) {
                        val dao1 = db1.dialogueDao()
                        if (dao1 != null) {
                            val time1 = bean.time
                            val action = UpdateAnswerTimeAction(time1, sessionId)
                            AppUtils.executeTransaction(dao1.database as AlteFenDialogueDB_Impl, false, true, action)
                        }
                    }
                }
                // The row write comes after the earlier steps, so the check and the code-3 query
                // work on the data as it was before this answer was added.
                val db1 = dialogueDb
                if (db1 != null) {
                    val dao1 = db1.dialogueDao()
                    if (dao1 != null) {
                        val lambda = DispatchLambda(5, dao1, alteFenTableBean)
                        AppUtils.executeTransaction(dao1.database as AlteFenDialogueDB_Impl, false, true, lambda)
                    }
                }
            }
        }
        @JvmStatic
        fun isDarkMode(context: Context): Boolean {
            // Both "no" and "undefined" night modes give false.
            return (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        }
        @JvmStatic
        fun closeQuietly(closeable: Closeable?) {
            if (closeable == null) {
                return
            }
            try {
                closeable.close()
            } catch (e: Throwable) {
            }
        }
        @JvmStatic
        fun getDataColumn(context: Context, uri: Uri?, selection: String?, selectionArgs: Array<String>?): String? {
            val projection = arrayOf("_data", "_display_name")
            var cursor: Cursor? = null
            var string: String? = null
            try {
                cursor = context.contentResolver.query(uri, projection, selection, selectionArgs, null)
                if (cursor != null && cursor.moveToFirst()) {
                    // Gallery3d URIs are read by display name rather than by the _data path
                    // column.
                    val columnIndex = if (uri.toString().startsWith("content://com.google.android.gallery3d")) {
                        cursor.getColumnIndex("_display_name")
                    } else {
                        cursor.getColumnIndex("_data")
                    }
                    if (columnIndex != -1) {
                        string = cursor.getString(columnIndex)
                    }
                }
            } finally {
                cursor?.close()
            }
            return string
        }
        @JvmStatic
        fun getFileFromUri(context: Context, uri: Uri): File? {
            var absolutePath: String? = null
            if (DocumentsContract.isDocumentUri(context, uri)) {
                if ("com.android.externalstorage.documents" == uri.authority) {
                    val split = DocumentsContract.getDocumentId(uri).split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    if ("primary".equals(split[0], ignoreCase = true)) {
                        absolutePath = Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                    }
                } else if ("com.android.providers.downloads.documents" == uri.authority) {
                    val documentId = DocumentsContract.getDocumentId(uri)
                    // A "raw:" id carries the path after its 4-character prefix, so
                    // "raw:/sdcard/a.jpg" gives "/sdcard/a.jpg". Any other id that is not numeric
                    // gives null.
                    absolutePath = if (documentId != null && documentId.startsWith("raw:")) {
                        documentId.substring(4)
                    } else {
                        documentId.toLongOrNull()?.let { id -> getDataColumn(context, ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), id), null, null) }
                    }
                } else if ("com.android.providers.media.documents" == uri.authority) {
                    // A media id such as "image:42" picks the Images table and looks up _id 42;
                    // video and audio work the same way, and any other type gives null.
                    val split = DocumentsContract.getDocumentId(uri).split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val s = split[0]
                    val uri2 = when (s) {
                        "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        else -> null
                    }
                    absolutePath = if (uri2 != null) getDataColumn(context, uri2, "_id=?", arrayOf<String>(split[1])) else null
                } else if ("com.google.android.apps.docs.storage" == uri.authority) {
                    // Copies the remote document into a cache file.
                    val absolutePath2 = File(context.cacheDir, "tmp").absolutePath
                    var fileInputStream: FileInputStream? = null
                    var fileOutputStream: FileOutputStream? = null
                    try {
                        // When the descriptor cannot be opened the method returns null right away;
                        // a read or write error also returns null, and both streams are closed in
                        // every case.
                        val parcelFileDescriptor = context.contentResolver.openFileDescriptor(uri, "r") ?: return null
                        fileInputStream = FileInputStream(parcelFileDescriptor.fileDescriptor)
                        fileOutputStream = FileOutputStream(absolutePath2)
                        val bArr = ByteArray(4096)
                        while (true) {
                            val read = fileInputStream.read(bArr)
                            if (read == -1) {
                                break
                            }
                            fileOutputStream.write(bArr, 0, read)
                        }
                        return File(absolutePath2)
                    } catch (e: IOException) {
                        return null
                    } finally {
                        closeQuietly(fileInputStream)
                        closeQuietly(fileOutputStream)
                    }
                }
            } else if ("content".equals(uri.scheme, ignoreCase = true)) {
                // For the Photos provider the last path segment is used directly as the path.
                absolutePath = if ("com.google.android.apps.photos.content" == uri.authority) {
                    uri.lastPathSegment
                } else {
                    getDataColumn(context, uri, null, null)
                }
            } else if ("file".equals(uri.scheme, ignoreCase = true)) {
                absolutePath = uri.path
            }
            return if (absolutePath != null) {
                File(absolutePath)
            } else {
                null
            }
        }
        @JvmStatic
        fun copyExifAttributes(context: Context, sourceUri: Uri?, targetUri: Uri?, x: Int, y: Int) {
            if (sourceUri == null || targetUri == null) {
                return
            }
            try {
                val fileFromUri = getFileFromUri(context, sourceUri)
                val fileFromUri2 = getFileFromUri(context, targetUri)
                if (fileFromUri != null && fileFromUri2 != null) {
                    val absolutePath = fileFromUri.absolutePath
                    val absolutePath2 = fileFromUri2.absolutePath
                    val exifInterface = ExifInterface(absolutePath)
                    val arrayList = ArrayList<String>()
                    arrayList.add("DateTime")
                    arrayList.add("Flash")
                    arrayList.add("FocalLength")
                    arrayList.add("GPSAltitude")
                    arrayList.add("GPSAltitudeRef")
                    arrayList.add("GPSDateStamp")
                    arrayList.add("GPSLatitude")
                    arrayList.add("GPSLatitudeRef")
                    arrayList.add("GPSLongitude")
                    arrayList.add("GPSLongitudeRef")
                    arrayList.add("GPSProcessingMethod")
                    arrayList.add("GPSTimeStamp")
                    arrayList.add("Make")
                    arrayList.add("Model")
                    arrayList.add("WhiteBalance")
                    arrayList.add("ExposureTime")
                    arrayList.add("FNumber")
                    arrayList.add("ISOSpeedRatings")
                    arrayList.add("DateTimeDigitized")
                    arrayList.add("SubSecTime")
                    arrayList.add("SubSecTimeDigitized")
                    arrayList.add("SubSecTimeOriginal")
                    arrayList.add("FNumber")
                    arrayList.add("ISOSpeedRatings")
                    arrayList.add("SubSecTimeDigitized")
                    arrayList.add("SubSecTimeOriginal")
                    // The target's tags are written only by saveAttributes at the end, so none of
                    // the changes reach the file if an earlier step throws.
                    val exifInterface2 = ExifInterface(absolutePath2)
                    for (str in arrayList) {
                        val attribute = exifInterface.getAttribute(str)
                        if (!TextUtils.isEmpty(attribute)) {
                            exifInterface2.setAttribute(str, attribute)
                        }
                    }
                    exifInterface2.setAttribute("ImageWidth", x.toString())
                    exifInterface2.setAttribute("ImageLength", y.toString())
                    exifInterface2.setAttribute("Orientation", "0")
                    exifInterface2.saveAttributes()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        @JvmStatic
        fun getImageOrientation(context: Context, uri: Uri): Int {
            val lowerCase = uri.authority.lowercase(Locale.getDefault())
            var rotationDegrees = 0
            if (!lowerCase.endsWith("media")) {
                val fileFromUri = getFileFromUri(context, uri)
                if (fileFromUri != null) {
                    try {
                        val attributeInt = ExifInterface(fileFromUri.absolutePath).getAttributeInt("Orientation", 0)
                        rotationDegrees = when (attributeInt) {
                            3 -> 180
                            6 -> 90
                            8 -> 270
                            else -> 0
                        }
                    } catch (e: IOException) {
                        val message = "An error occurred while getting the exif data: " + e.message
                        if (Logger.enabled) {
                            Log.e("SimpleCropView", message, e)
                        }
                    }
                }
            } else {
                var cursor: Cursor? = null
                try {
                    cursor = context.contentResolver.query(uri, arrayOf("orientation"), null, null, null)
                    if (cursor != null && cursor.moveToFirst()) {
                        rotationDegrees = cursor.getInt(0)
                    }
                } catch (e2: RuntimeException) {
                    // The orientation stays 0 when the query fails.
                } finally {
                    cursor?.close()
                }
            }
            return rotationDegrees
        }
        @JvmStatic
        fun convertDuration(value: Double, sourceUnit: DurationUnit, targetUnit: DurationUnit): Double {
            val convertFactor = targetUnit.toTimeUnit().convert(1, sourceUnit.toTimeUnit())
            return if (convertFactor > 0) {
                value * convertFactor
            } else {
                val factor = sourceUnit.toTimeUnit().convert(1, targetUnit.toTimeUnit())
                value / factor
            }
        }
        @JvmStatic
        fun convertLongDuration(value: Long, sourceUnit: DurationUnit, targetUnit: DurationUnit): Long {
            return targetUnit.toTimeUnit().convert(value, sourceUnit.toTimeUnit())
        }
        @JvmStatic
        fun reportDwellTime() {
            if (SearchBeforeDwellTimeEvent.lastTime != 0L && SystemClock.elapsedRealtime() >= SearchBeforeDwellTimeEvent.lastTime) {
                val dwellTime = SystemClock.elapsedRealtime() - SearchBeforeDwellTimeEvent.lastTime
                val eventBuilder = SearchBeforeDwellTimeEvent("search_before_dwell_time")
                eventBuilder.putParam("dwell_time", dwellTime.toString())
                SuggestionLoader.updateOnMainThread(eventBuilder, false, false, 3)
                SearchBeforeDwellTimeEvent.lastTime = 0L
            }
        }
        @JvmStatic
        fun convertTableBeans(list: List<AlteFenTableBean>?): ArrayList<AlteFenBean>? {
            if (list == null || list.isEmpty()) {
                return null
            }
            val arrayList = ArrayList<AlteFenBean>(list.size)
            for (data in list) {
                var relatedQuestions: List<String>? = data.relatedQuestions
                // A single blank entry means there are no related questions.
                if (relatedQuestions != null && relatedQuestions.size == 1 && relatedQuestions[0] == "") {
                    relatedQuestions = emptyList()
                }
                // Each bean gets fresh MutableLiveData holders; a null source becomes a holder
                // with no value set rather than one holding null.
                arrayList.add(AlteFenBean(data.question, data.pickFileBean,
                    MutableLiveData(data.result),
                    MutableLiveData(relatedQuestions),
                    MutableLiveData(data.additionalQuestion),
                    source = if (data.source == null) MutableLiveData() else MutableLiveData(
                        data.source), sessionId = data.sessionId, index = data.index, time = data.time))
            }
            return arrayList
        }
        @JvmStatic
        fun getColumnIndexOrThrow(c: Cursor, s: String): Int {
            var columnIndex = c.getColumnIndex(s)
            if (columnIndex < 0) {
                columnIndex = c.getColumnIndex("`" + s + "`")
                if (columnIndex < 0) {
                    columnIndex = -1
                }
            }
            if (columnIndex >= 0) {
                return columnIndex
            } else {
                val s1 = try {
                    val columnNames = c.columnNames
                    columnNames.joinToString()
                } catch (e: Exception) {
                    Log.d("RoomCursorUtil", "Cannot collect column names for debug purposes", e)
                    "unknown"
                }
                throw IllegalArgumentException("column '$s' does not exist. Available columns: $s1")
            }
        }
        @JvmStatic
        @Throws(ExecutionException::class)
        fun <T : Any> getDoneValue(future: Future<T>): T? {
            if (!future.isDone) {
                throw IllegalStateException(ExceptionUtils.format("Future was expected to be done: %s", future))
            }
            return app.search.ImageUtils.getUninterruptibly(future as Future<Any?>) as T?
        }
        @JvmStatic
        fun getDrawable(resId: Int, context: Context): Drawable? {
            return AppCompatResources.getDrawable(context, resId)
        }
        @JvmStatic
        fun loadAllAnswers(): ArrayList<AlteFenBean>? {
            var list: List<AlteFenTableBean>? = null
            val db = dialogueDb
            val dao = db?.dialogueDao()
            if (db != null && dao != null) {
                list = AppUtils.executeTransaction(dao.database as AlteFenDialogueDB_Impl, true, false, DispatchFunction(dao)) as List<AlteFenTableBean>?
            }
            return convertTableBeans(list)
        }
        @JvmStatic
        fun roundToIntClamped(d: Double): Int {
            if (d.isNaN()) {
                throw IllegalArgumentException("Cannot round NaN value.")
            }
            return if (d > 2.147483647E9) {
                Int.MAX_VALUE
            } else if (d < -2.147483648E9) {
                Int.MIN_VALUE
            } else {
                Math.round(d).toInt()
            }
        }
        @JvmStatic
        fun roundFloatToInt(f: Float): Int {
            if (f.isNaN()) {
                throw IllegalArgumentException("Cannot round NaN value.")
            }
            return Math.round(f)
        }
        @JvmStatic
        fun asinh(value: Double): Double {
            var d = value
            if (d >= MathConstants.SQRT_SQRT_EPSILON) {
                if (d > MathConstants.INV_SQRT_SQRT_EPSILON) {
                    d = if (d > MathConstants.INV_SQRT_EPSILON) {
                        Math.log(d) + MathConstants.LN2
                    } else {
                        val doubled = d * 2
                        Math.log(1 / doubled + doubled)
                    }
                } else {
                    d = Math.log(Math.sqrt(d * d + 1) + d)
                }
            } else if (d <= -MathConstants.SQRT_SQRT_EPSILON) {
                d = -asinh(-d)
            } else if (Math.abs(d) >= MathConstants.SQRT_EPSILON) {
                d -= d * d * d / 6
            }
            return d
        }
        @JvmStatic
        fun decodeSampledBitmap(context: Context, uri: Uri, maxSize: Int): Bitmap? {
            var bitmap: Bitmap? = null
            var stream: InputStream? = null
            try {
                stream = context.contentResolver.openInputStream(uri)
                if (stream != null) {
                    val options = BitmapFactory.Options()
                    options.inSampleSize = calculateInSampleSize(context, uri, maxSize)
                    options.inJustDecodeBounds = false
                    bitmap = BitmapFactory.decodeStream(stream, null, options)
                }
            } catch (e: FileNotFoundException) {
                val message = e.message
                if (Logger.enabled) {
                    Log.e("SimpleCropView", message)
                }
            } finally {
                try {
                    stream?.close()
                } catch (e: IOException) {
                    val message = e.message
                    if (Logger.enabled) {
                        Log.e("SimpleCropView", message)
                    }
                }
            }
            return bitmap
        }
    }
}
