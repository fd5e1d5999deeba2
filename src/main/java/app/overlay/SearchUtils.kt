/*
 * Provides small helpers for the search overlay. The instance measures touch movement along one
 * axis. The companion offers numeric clamping and hashing, dp conversion, system property and
 * logging checks, intents for settings screens, conversion of a suggestion cursor row into an
 * ActionEntry, and a privacy-agree tracking event. The only shared state is the mutable tag field,
 * and no helper needs another to be called first.
 */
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
import result.ActionEntry
import common.AdLog

/**
 * mode picks the axis for axisDelta: 0 for vertical, any other value for horizontal.
 */
class SearchUtils(
    @JvmField val mode: Int,
) {
    /**
     * Gives the signed distance of the pointer at index from its down point along the chosen axis.
     * For example, mode 0 with y 120 and down.y 100 gives 20; a negative result means movement up
     * or left.
     */
    fun axisDelta(event: MotionEvent, index: Int, down: PointF): Float {
        return when (mode) {
            0 -> event.getY(index) - down.y
            else -> event.getX(index) - down.x
        }
    }
companion object {
    @JvmField public var tag: String? = null

    /**
     * True only when data is a Map whose "recordRunInfo" entry is a Boolean true. Non-map input, a
     * missing key, null or a non-Boolean value all give false.
     */
    fun isRecordRunInfo(data:Any?): Boolean {
        if (data !is Map<*, *>) return false
        val data = data as Map<String, Any?>
        return data["recordRunInfo"] as? Boolean ?: false
    }
    /**
     * On equal inputs both maxLong and minLong return a.
     */
    fun maxLong(a: Long, b: Long): Long {
        return if (a < b) b else a
    }

    fun minLong(a: Long, b: Long): Long {
        return if (a > b) b else a
    }

    /**
     * Bounds are inclusive. A NaN value fails both comparisons and is returned unchanged, and min
     * equal to max pins every other value to that number.
     */
    fun coerceInFloat(value: Float, min: Float, max: Float): Float {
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
     * Pins values outside ±4611686018427387903 to the nearer bound; for example, Long.MAX_VALUE
     * gives 4611686018427387903, while values inside pass through.
     */
    fun clampToSafeRange(value: Long): Long =
        if (value < -4611686018427387903L) -4611686018427387903L
        else if (value > 4611686018427387903L) 4611686018427387903L
        else value

    /**
     * Bounds are inclusive; for example, 12 in 0..10 gives 10. An empty range such as 5..3 throws
     * before any comparison.
     */
    fun coerceInLongRange(value: Long, range: LongRange): Long {
        if (range.isEmpty()) throw IllegalArgumentException("Cannot coerce value to an empty range: $range.")
        return when {
            value < range.first -> range.first
            value > range.last -> range.last
            else -> value
        }
    }


    /**
     * applyDimension scales dp by the display density of the application context's resources, and
     * toInt truncates toward zero. For example, 10 dp at density 2.75 is 27.5, returned as 27.
     */
    @JvmStatic
    fun dpToPx(dp: Float, view: Context): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, view.applicationContext.resources.displayMetrics).toInt()

    /** The system settings screen, for a setting result that has no screen of its own. */
    fun createSettingsIntent(context: Context): Intent? =
        Intent(android.provider.Settings.ACTION_SETTINGS)

    /**
     * Calls the static get(String, String) of android.os.SystemProperties by reflection, hence the
     * null receiver. Any exception from the lookup, the invocation or the String cast is logged
     * and yields defaultValue.
     */
    @JvmStatic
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

    /**
     * Returns the first screen that resolves: the explicit settings activity launched with MAIN,
     * then the package's quick settings tile preferences activity. If neither resolves, it returns
     * null.
     */
    fun getNearbySharingSettingsIntent(context: Context): Intent? {
        val intent = Intent()
        intent.component = ComponentName("com.google.android.gms",
            "com.google.android.gms.nearby.sharing.main.SettingsMainActivity")
        intent.action = "android.intent.action.MAIN"
        if (context.packageManager.resolveActivity(intent, 0) != null) {
            return intent
        }
        // Fall back to the quick settings tile preferences activity of the same package
        val tileIntent = Intent("android.service.quicksettings.action.QS_TILE_PREFERENCES")
        tileIntent.setPackage("com.google.android.gms")
        val info = context.packageManager.resolveActivity(tileIntent, 0) ?: return null
        // The result is rebuilt from the resolved activity's package and class name, so it targets
        // exactly the activity that was found.
        val result = Intent("android.service.quicksettings.action.QS_TILE_PREFERENCES")
        val activityInfo = info.activityInfo
        result.setClassName(activityInfo.packageName, activityInfo.name)
        return result
    }

    /**
     * Folds the upper 32 bits into the lower with xor and keeps the lower 32. For example, 1L shl
     * 32 gives 1, and -1L gives 0.
     */
    fun hashLong(value: Long): Int {
        return (value xor (value ushr 32)).toInt()
    }

    /**
     * Depends on the device's log level setting for this tag, not on app state; the tag is 23
     * characters, the limit older Android releases enforce for isLoggable.
     */
    @JvmStatic
    fun isLogcatEnabled(): Boolean {
        return Log.isLoggable("APPFINDER_LOGCAT_ENABLE", Log.VERBOSE)
    }



    /**
     * Reads the cursor's current row without moving it, so the caller must position the cursor
     * first. Columns are looked up by name on every call, and getColumnIndex returns -1 for an
     * absent column. Absent columns leave defaults: -1 for id, empty text, zero for numbers and
     * false for isLive.
     */
    @JvmStatic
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
        // Only a stored 1 counts as live; any other number gives false.
        suggestion.isLive = if (query16Col >= 0) cursor.getInt(query16Col) == 1 else false
        suggestion.videoHeight = if (query19Col >= 0) cursor.getInt(query19Col) else 0
        suggestion.videoWidth = if (query20Col >= 0) cursor.getInt(query20Col) else 0
        suggestion.productionYear = if (query21Col >= 0) cursor.getInt(query21Col) else 0
        suggestion.ratingScore = if (query22Col >= 0) cursor.getFloat(query22Col) else 0f
        suggestion.channelConfig = if (query23Col >= 0) cursor.getString(query23Col) else ""

        val coverStyleValue = if (query24Col >= 0) cursor.getString(query24Col) else ""
        // Case-insensitive match mapped to one spelling; for example, "WIDE" becomes "wide". Null,
        // empty or unknown text becomes "normal".
        suggestion.coverStyle = when {
            coverStyleValue.equals("narrow", ignoreCase = true) -> "narrow"
            coverStyleValue.equals("wide", ignoreCase = true) -> "wide"
            else -> "normal"
        }
        val scaleTypeValue = if (query25Col >= 0) cursor.getString(query25Col) else ""
        // Same mapping: an absent or unknown scale type falls back to "centerCrop", as an explicit
        // "centerCrop" does.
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


    /**
     * Builds the event, stores type in its target map and hands it to SuggestionLoader. The cast
     * needs target to be a HashMap, otherwise it throws ClassCastException.
     */
    @JvmStatic
    fun trackPrivacyAgreeClick(type: Int) {
        val event = PlainSearchEvent("s_privacy_agree_click")
        val target = event.target as HashMap<String, Any>
        target.put("type", type)
        SuggestionLoader.updateOnMainThread(event, false, false, 3)
    }
}
}
