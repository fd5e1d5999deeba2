/*
 * AdCache is one multipurpose object whose fixed type and the pair payload/extra decide what each
 * method means. As a bottom sheet accessibility command, perform applies extra as a sheet state.
 * As a Glide transcoder, transcode uses payload as the compress format and extra as the quality.
 * As a char buffer, write and ensureCapacity treat payload as the array and extra as the used
 * length, toString reads it back for type 6, and recycle hands the array to CharArrayPool. As a
 * reflective serializer, payload is the set of objects on the current path and extra the depth
 * limit; highlightMatch instead needs a BoldTypefaceSpan payload and a color in extra.
 */
package app.ad

import androidx.core.view.accessibility.AccessibilityViewCommand
import android.graphics.Bitmap
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import app.dispatch2.StringFormatter
import com.google.android.gms.common.internal.Preconditions
import com.bumptech.glide.load.resource.bytes.BytesResource
import com.google.android.gms.common.ConnectionResult
import com.mi.appfinder.appstore.online.AdControl
import com.mi.appfinder.appstore.online.AppAdInfo
import com.mi.appfinder.appstore.online.DorriNiaAppInfo
import com.mi.appfinder.common.utils.BoldTypefaceSpan
import com.bumptech.glide.load.engine.Resource
import io.sentry.ILogger
import io.sentry.SentryLevel
import io.sentry.util.JsonSerializationUtils
import java.io.ByteArrayOutputStream
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.net.InetAddress
import java.net.URI
import java.util.Calendar
import java.util.Collections
import java.util.Currency
import java.util.Locale
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicIntegerArray
import miuix.bottomsheet.BottomSheetBehavior
import com.bumptech.glide.load.Options
import pool.CharArrayPool
import search.AppInfo
import search.SearchAdItem
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder

// Shared holder whose meaning of payload and extra depends on type.
class AdCache : AccessibilityViewCommand, ResourceTranscoder<Bitmap, ByteArray> {
    /**
     * Count or setting paired with payload: quality, used length, depth limit, color or sheet
     * state, depending on how the instance is used.
     */
    var extra : Int = 0
    /**
     * Fixed at construction; only perform and toString branch on it.
     */
    val type : Int
    var payload : Any? = null

    /**
     * Sets only type; payload stays null and extra 0 until assigned.
     */
    constructor(char: Char, int: Int) : super() {
        type = int
    }

    /**
     * General form for any role; the caller supplies all three values directly.
     */
    constructor(extra: Int, type: Int, payload: Any?) : super() {
        this.type = type
        this.payload = payload
        this.extra = extra
    }

    /**
     * Preconditions.checkNotNull throws on a null connectionResult, so a type 8 instance always
     * holds a non-null result.
     */
    constructor(connectionResult: ConnectionResult?, int: Int) : super() {
        type = 8
        Preconditions.checkNotNull(connectionResult)
        payload = connectionResult
        extra = int
    }

    /**
     * The byte only selects this overload; type picks defaults, and any type other than 5 or 12
     * gets JPEG at quality 100, the setup transcode expects.
     */
    constructor(b: Byte, int: Int) : super() {
        type = int
        when (type) {
            5 -> {
                extra = 1
                payload = Collections.singletonList<Any?>(null)
            }
            12 -> {
                payload = StringBuilder()
                extra = 0
            }
            else -> {
                payload = Bitmap.CompressFormat.JPEG
                extra = 100
            }
        }
    }

    /**
     * Keeps the caller's list itself as payload, so later changes to that list show through here.
     */
    constructor(aList: ArrayList<Any?>): super() {
        type = 5
        extra = 0
        payload = aList
    }

    /**
     * Type 11 stores the listener with extra as its accompanying number.
     */
    constructor(i: Int, preload: com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.source.preload.MultiKindProgressListener): super() {
        type = 11
        extra = i
        payload = preload
    }

    /**
     * Type 10 prepares an empty path set for serialize, with i as the depth limit; for example
     * AdCache(3) allows three nested containers at once.
     */
    constructor(i: Int) : super() {
        type = 10
        payload = HashSet<Any?>()
        extra = i
    }

    /**
     * Type 0 passes extra to C on a miuix sheet behavior; every other type calls setState(extra)
     * on a Material sheet behavior. Both branches report the command as handled.
     */
    override fun perform(view: View, arguments: AccessibilityViewCommand.CommandArguments?): Boolean {
        when (type) {
            0 -> {
                (payload as BottomSheetBehavior<*>).C(extra)
                return true
            }
            else -> {
                (payload as com.google.android.material.bottomsheet.BottomSheetBehavior<*>).setState(extra)
                return true
            }
        }
    }

    fun recycle() {
        val pool = CharArrayPool.instance
        val chars : CharArray = payload as CharArray
        // Locking on the pool instance keeps the read of charsTotal and the update of total and
        // list consistent between threads.
        synchronized(pool, {
            val total = CharArrayPool.charsTotal

            // Accepts the array only while the pool stays under its cap: 1024 chars with 7000
            // pooled and a cap of 8192 gives 8024, which is kept; otherwise the array is simply
            // dropped.
            if (chars.size + total < CharArrayPool.maxCharsInPool) {
                CharArrayPool.charsTotal = total + chars.size
                CharArrayPool.arrays.addLast(chars)
            }
        })
    }


    companion object {
        @JvmStatic
        fun convertAppInfos(appInfos: ArrayList<DorriNiaAppInfo>): ArrayList<AppInfo> {
            val infos: ArrayList<AppInfo> = ArrayList()
            val iterator: Iterator<DorriNiaAppInfo> = appInfos.iterator()
            while (iterator.hasNext()) {
                val onlineInfo: DorriNiaAppInfo = iterator.next()
                val appInfo: AppInfo
                if (onlineInfo.doc_type == 0) {
                    val adItem = SearchAdItem(onlineInfo.package_name, onlineInfo.display_name_raw, onlineInfo.display_name, 2)
                    appInfo = adItem
                    // Defaults of "" and -1 stand whenever adAppInfo or its jumpControl is null.
                    adItem.clickTrackUrl = ""
                    adItem.targetType = -1
                    adItem.jumpMode = -1
                    val calleeInfo: AppAdInfo? = onlineInfo.adAppInfo
                    if (calleeInfo != null) {
                        val calleeControl: AdControl? = calleeInfo.jumpControl
                        if (calleeControl != null) {
                            calleeControl.callee
                        }
                    }

                    // Stays "" unless adAppInfo, jumpControl and clickTrackUrl are all non-null.
                    var clickTrackUrl: String = ""
                    val trackInfo: AppAdInfo? = onlineInfo.adAppInfo
                    if (trackInfo != null) {
                        val trackControl: AdControl? = trackInfo.jumpControl
                        if (trackControl != null) {
                            val trackUrl: String? = trackControl.clickTrackUrl
                            if (trackUrl != null) {
                                clickTrackUrl = trackUrl
                            }
                        }
                    }

                    adItem.clickTrackUrl = clickTrackUrl
                    // Falls back to -1 when any link in the chain is null.
                    adItem.targetType = onlineInfo.adAppInfo?.jumpControl?.targetType ?: -1
                    val sendLogInfo: AppAdInfo? = onlineInfo.adAppInfo
                    if (sendLogInfo != null) {
                        val sendLogControl: AdControl? = sendLogInfo.jumpControl
                        if (sendLogControl != null) {
                            sendLogControl.sendLog
                        }
                    }

                    val modeInfo: AppAdInfo? = onlineInfo.adAppInfo
                    if (modeInfo != null) {
                        val modeControl: AdControl? = modeInfo.jumpControl
                        if (modeControl != null) {
                            modeControl.mode
                        }
                    }

                    adItem.jumpMode = onlineInfo.adAppInfo?.jumpControl?.jumpMode ?: -1
                    val viewMonitorInfo: AppAdInfo? = onlineInfo.adAppInfo
                    if (viewMonitorInfo != null) {
                        viewMonitorInfo.viewMonitorUrls
                    }

                    // These three may be null, since nothing substitutes a default for them.
                    adItem.clickMonitorUrls = onlineInfo.adAppInfo?.clickMonitorUrls
                    adItem.deeplink = onlineInfo.adAppInfo?.deeplink
                    adItem.landingPageUrl = onlineInfo.adAppInfo?.landingPageUrl
                } else {
                    appInfo = AppInfo(onlineInfo.package_name, onlineInfo.display_name_raw, onlineInfo.display_name, 0)
                }

                onlineInfo.display_name_core
                // Fields copied for both branches, so ad and non-ad results share the same base
                // data.
                appInfo.spanName = onlineInfo.span_name
                appInfo.categoryName = onlineInfo.category_name
                appInfo.packageName = onlineInfo.package_name
                appInfo.icon = onlineInfo.icon
                appInfo.rating = onlineInfo.rating
                onlineInfo.download_count
                appInfo.appFrom = onlineInfo.app_from
                onlineInfo.size
                onlineInfo.app_id
                appInfo.url = onlineInfo.url
                infos.add(appInfo)
            }

            return infos
        }

    }

    /**
     * Compresses using payload as format and extra as quality; with the byte constructor's
     * defaults that is JPEG at 100.
     */
    override fun transcode(resource: Resource<Bitmap>, options: Options): Resource<ByteArray> {
        val stream : ByteArrayOutputStream = ByteArrayOutputStream()
        val bitmap : Bitmap = resource.get()
        bitmap.compress(payload as Bitmap.CompressFormat, extra, stream)
        // The source resource is recycled only after compress has written all bytes to the stream.
        resource.recycle()
        return BytesResource(stream.toByteArray())
    }

    /**
     * Grows when the used size plus the new chars reaches the capacity, to double the used size or
     * the required size, whichever is larger: capacity 16, size 10, additional 6 needs 16 and
     * grows to 20; size 10, additional 30 grows to 40.
     */
    fun ensureCapacity(size: Int, additional: Int) {
        val required = size + additional;
        val chars = payload as CharArray
        if (chars.size <= required) {
            val doubled = size * 2
            val newSize = Math.max(doubled, required)
            payload = chars.copyOf(newSize)
        }
    }

    /**
     * Builds span_name for the display name, highlighting a match of searchText either against the
     * initials of its words or as a plain substring. Search text containing a space gets no
     * highlight, but span_name is still replaced.
     */
    fun highlightMatch(searchText: String, appInfo: DorriNiaAppInfo) {
        val spanText = SpannableString(appInfo.display_name_raw)
        if (!searchText.contains(" ", false)) {
            var indexOfSearchText: Int
            val displayNameRaw = appInfo.display_name_raw
            val words = java.util.ArrayList<String>()
            if (displayNameRaw.contains(" ", false)) {
                val spaceSplit = Regex("\\s+").split(displayNameRaw, 0)
                words.addAll(spaceSplit)
            } else {
                words.add(displayNameRaw)
            }

            // Split camel-case words so that initials can be matched
            val tempWords = java.util.ArrayList<String>()
            for (word in words) {
                // Splits before an uppercase letter that follows a non-uppercase character, or
                // before an uppercase letter followed by lowercase, so "PhotoEditor" gives "Photo"
                // and "Editor", and "HTMLView" gives "HTML" and "View".
                val camelSplit = Regex("(?<!(^|[A-Z]))(?=[A-Z])|(?<!^)(?=[A-Z][a-z])").split(word, 0)
                tempWords.addAll(camelSplit)
            }

            // Joins the first character of each piece into an initials string, so "My PhotoEditor"
            // gives "MPE".
            var index = ""
            for (word in tempWords) {
                if (!word.isNullOrEmpty()) {
                    val initial = word.substring(0, 1)
                    index += initial
                }
            }
            // Case-insensitive search in the initials: "pe" in "MPE" is found at 1, so the pieces
            // from index 1 onward are highlighted.
            indexOfSearchText = index.indexOf(searchText, 0, true)
            val lowercase = appInfo.display_name_raw.lowercase(Locale.getDefault())
            val boldSpan = payload as BoldTypefaceSpan
            val color = extra
            var wordOffset = 0
            val searchTextLen = searchText.length
            if (indexOfSearchText != -1) {
                // The search text matched the initials: highlight the first letter of each matched word
                val count = searchText.length;
                // One piece is taken for each search character, walking forward from the matched
                // initial.
                for (charIndex in 0 until count) {
                    searchText[charIndex]
                    val matchedWord = tempWords.get(indexOfSearchText + wordOffset)
                    wordOffset = (wordOffset + 1);
                    // Finds the first occurrence of the piece in the lowercased name, ignoring
                    // case, and highlights only its first character.
                    val wordIndex = lowercase.indexOf(matchedWord, 0, true)
                    if (wordIndex != -1) {
                        spanText.setSpan(ForegroundColorSpan(color), wordIndex, wordIndex + 1, 33)
                        spanText.setSpan(boldSpan, wordIndex, wordIndex + 1, 33)
                    }
                }
            } else {
                // Fallback plain substring match: "mer" in "Camera" is found at 2, so characters 2
                // up to 5 are colored and bolded.
                indexOfSearchText = lowercase.indexOf(searchText, 0, true)
                if (indexOfSearchText != -1) {
                    spanText.setSpan(ForegroundColorSpan(color), indexOfSearchText, searchTextLen + indexOfSearchText, 33)
                    spanText.setSpan(boldSpan, indexOfSearchText, searchTextLen + indexOfSearchText, 33)
                }
            }
        }

        appInfo.span_name = spanText
    }

    /**
     * Every key becomes its toString; a null value is stored as null, and any other value goes
     * through serialize. A null key throws at the !! assertion.
     */
    fun serializeMap(map: Map<Any?, Any?>, logger: ILogger): HashMap<String, Any?> {
        val result = HashMap<String, Any?>()
        for (key in map.keys) {
            val value = map[key]
            if (value != null) {
                result[key!!.toString()] = serialize(logger, value)
                continue
            }
            result[key!!.toString()] = null
        }
        return result
    }

    @Suppress("UNCHECKED_CAST")
    fun serialize(logger: ILogger, value: Any?): Any? {
        var result: Any? = null
        if (value == null) {
            return null
        }
        if (value is Char) {
            return value.toString()
        }
        if (value is Number) {
            return value
        }
        if (value is Boolean) {
            return value
        }
        if (value is String) {
            return value
        }
        if (value is Locale) {
            return value.toString()
        }
        if (value is AtomicIntegerArray) {
            val length = value.length()
            val list = ArrayList<Any?>(length)
            for (i in 0 until length) {
                list.add(value.get(i))
            }
            return list
        }
        if (value is AtomicBoolean) {
            return value.get()
        }
        if (value is URI) {
            return value.toString()
        }
        if (value is InetAddress) {
            return value.toString()
        }
        if (value is UUID) {
            return value.toString()
        }
        if (value is Currency) {
            return value.toString()
        }
        if (value is Calendar) {
            return JsonSerializationUtils.calendarToMap(value)
        }
        if (value.javaClass.isEnum) {
            return value.toString()
        }
        // Objects currently being serialized, used to detect cycles and limit depth
        val visiting = payload as HashSet<Any?>
        // The object is already on the current path, so descending again would recurse without
        // end.
        if (visiting.contains(value)) {
            logger.log(SentryLevel.INFO, "Cyclic reference detected. Calling toString() on object.")
            return value.toString()
        }
        visiting.add(value)
        // The set holds the objects on the current path, so with extra 3 a fourth nested container
        // is turned into its toString instead.
        if (visiting.size > extra) {
            visiting.remove(value)
            logger.log(SentryLevel.INFO, "Max depth exceeded. Calling toString() on object.")
            return value.toString()
        }
        try {
            if (value.javaClass.isArray) {
                val items = value as Array<Any?>
                val list = ArrayList<Any?>()
                val length = items.size
                for (i in 0 until length) {
                    list.add(serialize(logger, items[i]))
                }
                result = list
            } else if (value is Collection<*>) {
                val list = ArrayList<Any?>()
                for (item in value) {
                    list.add(serialize(logger, item))
                }
                result = list
            } else {
                var serialized: Any?
                if (value is Map<*, *>) {
                    serialized = serializeMap(value as Map<Any?, Any?>, logger)
                } else {
                    val fields = serializeFields(logger, value)
                    serialized = fields
                    // An object with no serializable fields falls back to its toString.
                    if (fields.isEmpty()) {
                        serialized = value.toString()
                    }
                }
                result = serialized
            }
        } catch (e: Exception) {
            // A failure anywhere below leaves result null for this value, and the failure is
            // logged.
            logger.log(SentryLevel.INFO, "Not serializing object due to throwing sub-path.", e)
        } finally {
            // Removing in finally keeps the set limited to the current path, so an object shared
            // by two siblings is not mistaken for a cycle.
            visiting.remove(value)
        }
        return result
    }

    fun serializeFields(logger: ILogger, value: Any): HashMap<String, Any?> {
        // declaredFields lists only the runtime class's own fields, not inherited ones.
        val declaredFields: Array<Field> = value.javaClass.declaredFields
        val map = HashMap<String, Any?>()
        for (field in declaredFields) {
            // Transient and static fields are skipped.
            if (!Modifier.isTransient(field.modifiers) && !Modifier.isStatic(field.modifiers)) {
                val name = field.name
                try {
                    field.isAccessible = true
                    map[name] = serialize(logger, field.get(value))
                    field.isAccessible = false
                } catch (e: Exception) {
                    // A field that cannot be read is logged by name and left out of the map.
                    logger.log(SentryLevel.INFO, StringFormatter.concat("Cannot access field ", name, "."))
                }
            }
        }
        return map
    }

    /**
     * Appends text at position extra, growing the array first. Empty text returns before any
     * growth.
     */
    fun write(text: String) {
        val length = text.length
        if (length == 0) {
            return
        }
        ensureCapacity(extra, length)
        val chars = payload as CharArray
        val size = extra
        // Copies the whole text into chars starting at the current used length.
        text.toCharArray(chars, size, 0, text.length)
        // extra now marks the new end of the written chars.
        extra += length
    }

    override fun toString(): String {
        when (type) {
            // For type 6, returns only the written chars, from 0 up to extra.
            6 -> return String(payload as CharArray, 0, extra)
            else -> return super.toString()
        }
    }
}
