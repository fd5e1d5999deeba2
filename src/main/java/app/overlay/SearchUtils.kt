package app.overlay

import app.cache.base.PlainSearchEvent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.PointF
import android.util.Log
import android.util.Size
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import app.tracking.SuggestionLoader
import app.camera.ConfigSource
import app.camera.ImageCodec
import app.camera.ImageCodecEntry
import app.camera.ImageFormat
import app.camera.StreamUseCase
import app.camera.SurfaceSizeDefinition
import app.flexible.MarkGroup
import app.flexible.MarkItem
import app.sizes.SizeUtils
import result.ActionEntry
import common.AdLog
import app.json.decoding.ContentJsonDecoder
import app.json.encoding.ContentJsonEncoder
import io.sentry.ILogger
import io.sentry.SentryLevel
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import miuix.flexible.template.AbstractMarkTemplate

class SearchUtils(
    private val mode: Int,
) {
    fun axisDelta(event: MotionEvent, index: Int, down: PointF): Float {
        return when (mode) {
            // Mode 0 measures vertical movement, and every other mode measures horizontal
            // movement.
            0 -> event.getY(index) - down.y
            else -> event.getX(index) - down.x
        }
    }
companion object {
    @JvmField public var tag: String? = null

    fun isRecordRunInfo(data:Any?): Boolean {
        // Returns true only for a map whose "recordRunInfo" entry is the Boolean true. Any other
        // value gives false.
        if (data !is Map<*, *>) return false
        val data = data as Map<String, Any?>
        return data["recordRunInfo"] as? Boolean ?: false
    }
    fun maxLong(a: Long, b: Long): Long {
        return if (a < b) b else a
    }

    fun minLong(a: Long, b: Long): Long {
        return if (a > b) b else a
    }

    fun coerceInFloat(value: Float, min: Float, max: Float): Float {
        // Passing min greater than max throws. When min equals max, that value is always returned.
        if (min > max) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $max is less than minimum $min.")
        return when {
            value < min -> min
            value > max -> max
            else -> value
        }
    }

    fun coerceInInt(value: Int, min: Int, max: Int): Int {
        if (min > max) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $max is less than minimum $min.")
        return when {
            value < min -> min
            value > max -> max
            else -> value
        }
    }

    /**
     * Values outside plus or minus 4611686018427387903 are clamped to that bound. For example,
     * Long.MAX_VALUE returns 4611686018427387903.
     */
    fun clampToSafeRange(value: Long): Long =
        if (value < -4611686018427387903L) -4611686018427387903L
        else if (value > 4611686018427387903L) 4611686018427387903L
        else value

    fun coerceInLongRange(value: Long, range: LongRange): Long {
        if (range.isEmpty()) throw IllegalArgumentException("Cannot coerce value to an empty range: $range.")
        return when {
            value < range.first -> range.first
            value > range.last -> range.last
            else -> value
        }
    }

    fun createSurfaceConfig(
        cameraId: ImageCodec,
        size: ImageFormat,
        streamUseCase: StreamUseCase,
    ): ImageCodecEntry {
        return ImageCodecEntry(cameraId, size, streamUseCase)
    }

    fun dpToPx(dp: Float, view: Context): Int =
        TypedValue.applyDimension(1, dp, view.applicationContext.resources.displayMetrics).toInt()

    /** The system settings screen, for a setting result that has no screen of its own. */
    fun createSettingsIntent(context: Context): Intent? =
        Intent(android.provider.Settings.ACTION_SETTINGS)

    /**
     * Any reflection failure is logged and returns defaultValue instead of throwing.
     */
    fun getSystemProperty(key: String, defaultValue: String): String {
        try {
            val clazz = Class.forName("android.os.SystemProperties")
            val method = clazz.getMethod("get", String::class.java, String::class.java)
            return method.invoke(null, key, defaultValue) as String
        } catch (e: Exception) {
            AdLog.error("SProp", "Get exception", e)
            return defaultValue
        }
    }

    fun getNearbySharingSettingsIntent(context: Context): Intent? {
        val intent = Intent()
        intent.component = ComponentName("com.google.android.gms",
            "com.google.android.gms.nearby.sharing.main.SettingsMainActivity")
        intent.action = "android.intent.action.MAIN"
        // The explicit settings activity is preferred. When neither intent resolves, null is
        // returned.
        if (context.packageManager.resolveActivity(intent, 0) != null) {
            return intent
        }
        // Fall back to the quick settings tile preferences activity of the same package
        val tileIntent = Intent("android.service.quicksettings.action.QS_TILE_PREFERENCES")
        tileIntent.setPackage("com.google.android.gms")
        val info = context.packageManager.resolveActivity(tileIntent, 0) ?: return null
        val result = Intent("android.service.quicksettings.action.QS_TILE_PREFERENCES")
        val activityInfo = info.activityInfo
        result.setClassName(activityInfo.packageName, activityInfo.name)
        return result
    }

    fun hashLong(value: Long): Int {
        // This folds the high 32 bits into the low ones, the same mix as Long.hashCode. For
        // example, 1L shl 32 gives 1.
        return (value xor (value ushr 32)).toInt()
    }

    fun isLogcatEnabled(): Boolean {
        return Log.isLoggable("APPFINDER_LOGCAT_ENABLE", 2)
    }

    fun logCastFailure(varargs: Class<*>, hint: Any?, logger: ILogger) {
        var str: String
        if (hint != null) {
            // When the hint is null, the message uses "Hint" in place of a class name.
            str = hint.javaClass.canonicalName
        } else {
            str = "Hint"
        }
        logger.log(SentryLevel.DEBUG, "%s is not %s", *arrayOf(str, varargs.canonicalName))
    }


    /**
     * This reads only the cursor's current row. A column that is absent gets a default of -1, "",
     * 0, 0f or false.
     */
    fun cursorToSuggestion(cursor: Cursor): ActionEntry {
        val query1Col = cursor.getColumnIndex("_id")
        val query2Col = cursor.getColumnIndex("suggest_text_1")
        val query3Col = cursor.getColumnIndex("suggest_text_2")
        val query4Col = cursor.getColumnIndex("suggest_text_2_url")
        val query5Col = cursor.getColumnIndex("suggest_icon_1")
        val query6Col = cursor.getColumnIndex("suggest_icon_2")
        val query7Col = cursor.getColumnIndex("suggest_intent_action")
        val query8Col = cursor.getColumnIndex("suggest_intent_data")
        val query9Col = cursor.getColumnIndex("suggest_intent_data_id")
        val query10Col = cursor.getColumnIndex("suggest_intent_extra_data")
        val query11Col = cursor.getColumnIndex("suggest_intent_query")
        val query12Col = cursor.getColumnIndex("suggest_shortcut_id")
        val query13Col = cursor.getColumnIndex("suggest_spinner_while_refreshing")
        val query14Col = cursor.getColumnIndex("suggest_result_card_image")
        val query15Col = cursor.getColumnIndex("suggest_duration")
        val query16Col = cursor.getColumnIndex("suggest_is_live")
        val query17Col = cursor.getColumnIndex("suggest_rental_price")
        val query18Col = cursor.getColumnIndex("suggest_purchase_price")
        val query19Col = cursor.getColumnIndex("suggest_video_height")
        val query20Col = cursor.getColumnIndex("suggest_video_width")
        val query21Col = cursor.getColumnIndex("suggest_production_year")
        val query22Col = cursor.getColumnIndex("suggest_rating_score")
        val query23Col = cursor.getColumnIndex("suggest_audio_channel_config")
        val query24Col = cursor.getColumnIndex("coverStyle")
        val query25Col = cursor.getColumnIndex("scaleType")
        val query26Col = cursor.getColumnIndex("actionSupport")


        val suggestion = ActionEntry()
        suggestion.id = if (query1Col >= 0) cursor.getLong(query1Col) else -1L
        suggestion.text1 = if (query2Col >= 0) cursor.getString(query2Col) else ""
        suggestion.text2 = if (query3Col >= 0) cursor.getString(query3Col) else ""
        suggestion.text2URL = if (query4Col >= 0) cursor.getString(query4Col) else ""
        suggestion.icon1 = if (query5Col >= 0) cursor.getString(query5Col) else ""
        suggestion.icon2 = if (query6Col >= 0) cursor.getString(query6Col) else ""
        suggestion.action = if (query7Col >= 0) cursor.getString(query7Col) else ""
        suggestion.data = if (query8Col >= 0) cursor.getString(query8Col) else ""
        suggestion.dataId = if (query9Col >= 0) cursor.getString(query9Col) else ""
        suggestion.extra = if (query10Col >= 0) cursor.getString(query10Col) else ""
        suggestion.query = if (query11Col >= 0) cursor.getString(query11Col) else ""
        suggestion.shortcut = if (query12Col >= 0) cursor.getString(query12Col) else ""
        suggestion.spinner = if (query13Col >= 0) cursor.getString(query13Col) else ""
        suggestion.cardImage = if (query14Col >= 0) cursor.getString(query14Col) else ""
        suggestion.rentalPrice = if (query17Col >= 0) cursor.getString(query17Col) else ""
        suggestion.purchasePrice = if (query18Col >= 0) cursor.getString(query18Col) else ""
        suggestion.duration = if (query15Col >= 0) cursor.getLong(query15Col) else 0L
        // isLive is true only when the stored value is exactly 1.
        suggestion.isLive = if (query16Col >= 0) cursor.getInt(query16Col) == 1 else false
        suggestion.videoHeight = if (query19Col >= 0) cursor.getInt(query19Col) else 0
        suggestion.videoWidth = if (query20Col >= 0) cursor.getInt(query20Col) else 0
        suggestion.productionYear = if (query21Col >= 0) cursor.getInt(query21Col) else 0
        suggestion.ratingScore = if (query22Col >= 0) cursor.getFloat(query22Col) else 0f
        suggestion.channelConfig = if (query23Col >= 0) cursor.getString(query23Col) else ""

        val coverStyleValue = if (query24Col >= 0) cursor.getString(query24Col) else ""
        // The match ignores case, and any other value, including an absent one, becomes "normal".
        suggestion.coverStyle = when {
            coverStyleValue.equals("narrow", ignoreCase = true) -> "narrow"
            coverStyleValue.equals("wide", ignoreCase = true) -> "wide"
            else -> "normal"
        }
        val scaleTypeValue = if (query25Col >= 0) cursor.getString(query25Col) else ""
        // The match ignores case, and unknown or absent values fall back to "centerCrop".
        suggestion.scaleType = when {
            scaleTypeValue.equals("centerCrop", ignoreCase = true) -> "centerCrop"
            scaleTypeValue.equals("fitXY", ignoreCase = true) -> "fitXY"
            scaleTypeValue.equals("centerInside", ignoreCase = true) -> "centerInside"
            scaleTypeValue.equals("fitCenter", ignoreCase = true) -> "fitCenter"
            else -> "centerCrop"
        }
        suggestion.actionSupport = if (query26Col >= 0) cursor.getInt(query26Col) else 0
        return suggestion
    }

    // Builds the mark-group tree from views starting at idx; returns the index where this group ends.
    fun groupViewsByMark(
        views: Array<View>,
        idx: Int,
        group: MarkGroup,
        template: AbstractMarkTemplate
    ): Int {
        var currentIndex = idx
        val mark1 = group.mark
        while (currentIndex < views.size) {
            var view = views[currentIndex]
            val mark = template.getMark(view)
            // parity is 0 for even marks and 1 for odd ones, including negative odd marks, because
            // of mod 2.
            val even = if (mark % 2 == 0) 0 else 1
            val calculatedWeight = template.getWeight(view)
            val weight = template.getGroupWeight(view)
            val children = group.children
            if (mark == mark1) {
                children.add(MarkItem().apply {
                    this.mark = mark
                    this.view = view
                    this.weight = calculatedWeight
                })
            } else if (mark > mark1) {
                val childGroup = MarkGroup().apply {
                    this.mark = mark
                    this.parity = even
                    this.weight = weight
                }
                children.add(childGroup)
                // A higher mark opens a nested group that consumes views until it ends. Scanning
                // resumes at the index that group returns, without advancing past it.
                currentIndex = groupViewsByMark(views, currentIndex, childGroup, template)
                continue
            } else if (mark > 0) {
                return currentIndex
            }
            currentIndex += 1
        }
        return currentIndex
    }

    fun trackPrivacyAgreeClick(type: Int) {
        val event = PlainSearchEvent("s_privacy_agree_click")
        val target = event.target as HashMap<String, Any>
        target.put("type", type)
        SuggestionLoader.updateOnMainThread(event, false, false, 3)
    }

    fun selectSurfaceConfig(
        cameraId: Int,
        size: Size,
        surfaceSizeDefinition: SurfaceSizeDefinition,
        useCase: Int,
        configSource: ConfigSource,
        streamUseCase: StreamUseCase
    ): ImageCodecEntry {
        // When codecMap has no entry for cameraId, PRIV is used.
        val surfaceId = ImageCodecEntry.codecMap[cameraId] ?: ImageCodec.PRIV
        var chosenResolution = ImageFormat.NOT_SUPPORT
        val emptySize = SizeUtils.EMPTY
        val previewArea = size.width * size.height
        // For useCase 1, only the 720p and 1440p bounds are checked. A larger area stays
        // NOT_SUPPORT.
        if (useCase == 1) {
            if (previewArea <= SizeUtils.area(surfaceSizeDefinition.sizes720p[cameraId])) {
                chosenResolution = ImageFormat.S720P_16_9
            } else if (previewArea <= SizeUtils.area(surfaceSizeDefinition.sizes1440p[cameraId])) {
                chosenResolution = ImageFormat.S1440P_4_3
            }
        } else {
            val featureSizes = surfaceSizeDefinition.featureSizes
            // A feature combination table needs an exact size match. The only fallback is MAXIMUM,
            // and only when the size equals the camera's feature size.
            if (configSource == ConfigSource.FEATURE_COMBINATION_TABLE) {
                val maxFeatureSize = featureSizes[cameraId]
                for (format in ImageCodecEntry.formats) {
                    if (size == format.resolution) {
                        chosenResolution = format
                        break
                    }
                }
                if (chosenResolution == ImageFormat.NOT_SUPPORT && size == maxFeatureSize) {
                    chosenResolution = ImageFormat.MAXIMUM
                }
            } else if (previewArea <= SizeUtils.area(surfaceSizeDefinition.vgaSize)) {
                chosenResolution = ImageFormat.VGA
            } else if (previewArea <= SizeUtils.area(surfaceSizeDefinition.previewSize)) {
                chosenResolution = ImageFormat.PREVIEW
            } else if (previewArea <= SizeUtils.area(surfaceSizeDefinition.recordSize)) {
                chosenResolution = ImageFormat.RECORD
            } else {
                val maxFeatureSize = featureSizes[cameraId]
                val maximumSize = surfaceSizeDefinition.maximumSizes[cameraId]
                // A missing feature size counts as fitting. useCase 2 never gets MAXIMUM and can
                // only reach ULTRA_MAXIMUM.
                if ((maxFeatureSize == null || previewArea <= maxFeatureSize.width * maxFeatureSize.height) && useCase != 2) {
                    chosenResolution = ImageFormat.MAXIMUM
                } else if (maximumSize != null && previewArea <= maximumSize.width * maximumSize.height) {
                    chosenResolution = ImageFormat.ULTRA_MAXIMUM
                }
            }
        }
        return createSurfaceConfig(surfaceId, chosenResolution, streamUseCase)
    }

    /**
     * Converts an end-exclusive bound to a closed range, so 2 and 5 give 2..4. A last of
     * Int.MIN_VALUE yields an empty range, because last - 1 would wrap to Int.MAX_VALUE.
     */
    fun toExclusiveRange(first: Int, last: Int): IntProgression =
        if (last <= Int.MIN_VALUE) IntRange.EMPTY else IntRange(first, last - 1)

fun IntProgression.withStep(step: Int): IntProgression {
    if (step <= 0) throw IllegalArgumentException("Step must be positive, was: $step.")
    // The step takes the receiver's direction. For example, 10 downTo 1 with step 3 gives 10, 7,
    // 4, 1.
    val signedStep = if (this.step > 0) step else -step
    return IntProgression.fromClosedRange(first, last, signedStep)
}

fun Decoder.requireJsonDecoder(): ContentJsonDecoder =
    this as? ContentJsonDecoder ?: error("This serializer can be used only with Json format." +
            "Expected Decoder to be JsonDecoder, got ${this::class}")



fun Encoder.requireJsonEncoder() {
    if (this !is ContentJsonEncoder) error("This serializer can be used only with Json format." +
            "Expected Encoder to be JsonEncoder, got ${this::class}")
}
}
}
