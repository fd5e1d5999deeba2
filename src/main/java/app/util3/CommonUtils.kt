/*
 * Collects shared static helpers: conversions between kotlinx.serialization JSON trees and plain
 * Kotlin maps, lists and scalars, index and range checks that throw with formatted messages, and
 * construction of the ObjectBox store builder for the search entities. The JSON helpers are
 * mutually recursive: toNativeMap and toNativeList descend through nested elements, and
 * erasureToJsonElement, toJsonObject and toJsonArray rebuild them the other way. The rest are
 * standalone: package version lookup, a browser search intent, analytics event reporting, outline
 * clipping on views, and validation of asset file descriptors and JSON string arrays. Nothing here
 * holds state except reportOnlineRequest, which reads a start time kept on
 * OnlineContentRequestEvent.
 */
package app.util3

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.AssetFileDescriptor
import android.net.Uri
import android.os.SystemClock
import android.view.View
import app.cache.base.TtRequestStateEvent
import app.cache.base.OnlineContentRequestEvent
import io.objectbox.BoxStoreBuilder
import app.json.mapping.MapEntryToJsonMapper
import logging.Logger
import app.tasks.RoundedOutlineProvider
import io.objectbox.ModelBuilder
import app.search5.CachedAliasSchema
import app.search5.CachedLinkSchema
import app.search5.ContactActionsSchema
import app.search5.SearchAliasSchema
import app.search5.SearchMoreTemplateSchema
import app.search5.ShortcutEntitySchema
import app.search5.ShortcutUsageSchema
import com.bumptech.glide.c_2
import miuix.animation.Folme
import org.json.JSONArray
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonPrimitive

object CommonUtils {

    @JvmStatic
    fun toJsonObject(map: Map<String, Any?>): JsonObject {
        // Each entry is turned by ENTRY_MAPPER into a key/element pair, and the pairs are
        // collected into the object's map.
        return JsonObject(map.entries.asSequence().map(MapEntryToJsonMapper.ENTRY_MAPPER).toMap())
    }

    @JvmStatic
    fun toNativeList(jsonArray: JsonArray): List<Any?> {
        // Output order follows the array, and JSON nulls stay as null items, unlike toNativeMap,
        // which drops them.
        return jsonArray.map {
            when (it) {
                is JsonNull -> null
                is JsonArray -> toNativeList(it)
                is JsonPrimitive -> it.toNativeObject()
                is JsonObject -> toNativeMap(it)
            }
        }
    }

    @JvmStatic
    fun toNativeMap(jsonObject: JsonObject): HashMap<String, Any> {
        return jsonObject.mapNotNull { entry ->
            val key = entry.key
            val value = when (val element = entry.value) {
                is JsonNull -> null
                is JsonPrimitive -> element.toNativeObject()
                is JsonArray -> toNativeList(element)
                is JsonObject -> toNativeMap(element)
            }
            // Returning null from the lambda makes mapNotNull skip the pair, so keys whose value
            // is JSON null are left out entirely. For example, {"a":1,"b":null} becomes a map
            // holding only a=1L.
            key to (value ?: return@mapNotNull null)
        }.toMap(HashMap())
    }

    @JvmStatic
    fun checkElementIndex(index: Int, size: Int) {
        // A valid index is in [0, size). For example, index 5 with size 5 fails and gives "index
        // (5) must be less than size (5)".
        if (index >= 0 && index < size) {
            return
        }
        val message: String
        if (index >= 0) {
            // A negative size is reported only when the index is non-negative; a negative index
            // takes the other branch first.
            if (size < 0) {
                throw IllegalArgumentException("negative size: $size")
            }
            message = c_2.lenientFormat("%s (%s) must be less than size (%s)", "index", index, size)
        } else {
            message = c_2.lenientFormat("%s (%s) must not be negative", "index", index)
        }
        throw IndexOutOfBoundsException(message)
    }

    @JvmStatic
    fun checkPositionIndexes(start: Int, end: Int, size: Int) {
        // Valid when 0 <= start <= end <= size. The message names the first bound that is wrong:
        // start 5, end 3, size 10 gives "end index (3) must not be less than start index (5)",
        // while start 2, end 12, size 10 is sent to badPositionIndex for the end index.
        if (start < 0 || end < start || end > size) {
            throw IndexOutOfBoundsException(
                if (start >= 0 && start <= size) {
                    if (end >= 0 && end <= size) {
                        c_2.lenientFormat("end index (%s) must not be less than start index (%s)", end, start)
                    } else {
                        badPositionIndex(end, size, "end index")
                    }
                } else {
                    badPositionIndex(start, size, "start index")
                }
            )
        }
    }

    @JvmStatic
    fun badPositionIndex(index: Int, size: Int, desc: String): String {
        if (index < 0) {
            return c_2.lenientFormat("%s (%s) must not be negative", desc, index)
        }
        if (size < 0) {
            throw IllegalArgumentException("negative size: $size")
        }
        return c_2.lenientFormat("%s (%s) must not be greater than size (%s)", desc, index, size)
    }


    @JvmStatic
    fun emptyRangeMessage(number1: Number, number2: Number): String {
        // Writes the bounds as a half-open interval, so (5, 5) gives "Random range is empty: [5,
        // 5)."
        return "Random range is empty: [$number1, $number2)."
    }


    @JvmStatic
    fun buildSearchSchema(): BoxStoreBuilder {
        val schema = ModelBuilder()
        // These must name the highest entity and index in use: entity 11 and index 5 are both on
        // ContactActions below, and the uids repeat.
        schema.lastEntityId(11, 6159324182563052580)
        schema.lastIndexId(5, 5453781979039003984)
        schema.lastRelationId(0, 0L)

        with (schema) {
            with (entity("CachedAlias")) {
                id(8, 2931675173891366258)
                // Property ids within an entity are not contiguous; gaps such as SearchAlias
                // jumping from 2 to 7 stay unused, and new properties must take ids above
                // lastPropertyId.
                lastPropertyId(6, 872202381358083429)
                property("rowId", 6).also {
                    it.id(1, 9087531757146808485)
                    it.flags(129)
                }
                property("packageName", 9).id(2, 4958367517286821376)
                property("component", 9).id(3, 6012722609392261057)
                property("matchAlias", 9).id(4, 8806464389454220097)
                property("displayOverride", 9).id(5, 6022753624905913168)
                property("sourcePriority", 6).id(6, 872202381358083429)
                entityDone()
            }
            with (entity("CachedLink")) {
                id(7, 6002631602848752042)
                lastPropertyId(9, 509640649636211655)
                property("rowId", 6).also {
                    it.id(1, 2252074472942283796)
                    it.flags(129)
                }
                property("entityId", 9).id(2, 7030346949760524395)
                property("type", 9).id(3, 1652161408412134180)
                property("packageName", 9).id(4, 5433334623891199876)
                property("displayLabel", 9).id(5, 4563814843389353602)
                property("description", 9).id(6, 165924809746878752)
                property("score", 8).id(7, 2060665440971023403)
                property("iconUri", 9).id(8, 7491995459518578807)
                property("linkingJson", 9).id(9, 509640649636211655)
                entityDone()
            }
            with (entity("ContactActions")) {
                id(11, 6159324182563052580)
                lastPropertyId(8, 1328296134599336013)
                property("rowId", 6).also { it.id(1, 6492859566808724531); it.flags(129) }
                property("contactIdHash", 9).also {
                    it.id(7, 3990958413593201000)
                    it.flags(34848)
                    // Index id 5 here is the one declared by lastIndexId above.
                    it.indexId(5, 5453781979039003984)
                }
                property("displayNumbers", 30).id(3, 2637486651121866083)
                property("normalizedNumbers", 30).id(4, 6647685959523318906)
                property("emailAddresses", 30).id(5, 4299398182023046218)
                property("whatsAppNumber", 9).id(8, 1328296134599336013)
                entityDone()
            }
            with (entity("SearchAlias")) {
                id(4, 8693263148273673966)
                lastPropertyId(11, 4656078495457875978)
                property("rowId", 6).also { it.id(1, 6724511122774552755); it.flags(129) }
                property("idHash", 9).id(2, 4362487076084121423)
                property("source", 6).id(8, 4147872831533592996)
                property("matchDisplay", 9).id(9, 1173434703350677197)
                property("matchNormalized", 9).id(7, 5063810580456664202)
                property("displayOverride", 9).id(10, 875653020553764200)
                property("baseScore", 5).also { it.id(11, 4656078495457875978); it.flags(2) }
                entityDone()
            }
            with (entity("SearchMoreTemplate")) {
                id(9, 1027012338371944556)
                lastPropertyId(8, 3167905825177732702)
                property("rowId", 6).also { it.id(1, 7625403085408052711); it.flags(129) }
                property("type", 9).id(2, 3611685870298521011)
                property("packageName", 9).id(3, 7618935383611291300)
                property("component", 9).id(4, 6566327874999290194)
                property("label", 9).id(5, 6368758602690297390)
                property("iconUri", 9).id(6, 4421146187620217345)
                property("intentUriTemplate", 9).id(7, 5077972104736694600)
                property("isAppIntent", 1).id(8, 3167905825177732702)
                entityDone()
            }
            with (entity("ShortcutEntity")) {
                id(1, 4614049947817882839)
                lastPropertyId(31, 7101656908373112478)
                property("rowId", 6).also { it.id(1, 7424404098233539591); it.flags(129) }
                property("id", 9).also {
                    it.id(2, 4309948189196861929)
                    it.flags(34848)
                    it.indexId(1, 2264485325261527050)
                }
                property("idHash", 9).id(24, 4432297740509511547)
                property("groupId", 9).id(17, 6874848324115402638)
                property("type", 9).id(5, 6510502581583183782)
                property("userSerial", 6).id(25, 2482326801471988890)
                property("packageName", 9).id(6, 7123440612100030923)
                property("component", 9).id(7, 9217191126014874070)
                property("isDefault", 1).id(4, 469482717440896727)
                property("displayLabel", 9).id(8, 1668873831931541083)
                property("iconUri", 9).id(10, 2846585046246523904)
                property("intentUri", 9).id(12, 2207159627438837138)
                property("deactivatedOn", 6).id(18, 791719116208972793)
                property("typeData1", 9).id(14, 2387571986986659267)
                property("typeData2", 9).id(15, 8552271616907138901)
                property("typeData3", 9).id(16, 5367525474673693617)
                property("typeData4", 9).id(23, 1661447077607607241)
                entityDone()
            }
            with (entity("ShortcutUsage")) {
                id(10, 1321974355325149302)
                lastPropertyId(11, 6799182609671560582)
                property("rowId", 6).also { it.id(1, 7589493162903727045); it.flags(129) }
                property("idHash", 9).also {
                    it.id(2, 8874668691418465891)
                    it.flags(34848)
                    it.indexId(3, 4725753877179318788)
                }
                property("viewedCount", 6).id(11, 6799182609671560582)
                property("maxUsageTime", 6).id(5, 623741330470191133)
                property("maxSearchTime", 6).id(6, 8085160748075829148)
                property("usageStatsTimes", 23).also {
                    it.id(9, 4529579504302459573)
                    it.flags(2)
                }
                property("searchOpenTimes", 23).also {
                    it.id(10, 4985821955082881010)
                    it.flags(2)
                }
                entityDone()
            }
        }

        // The model bytes are passed to BoxStoreBuilder, and the entity infos added below are
        // registered for the same seven entity names.
        val bytes = schema.build()

        val host = BoxStoreBuilder(bytes)
        host.entity(CachedAliasSchema.INSTANCE)
        host.entity(CachedLinkSchema.INSTANCE)
        host.entity(ContactActionsSchema.INSTANCE)
        host.entity(SearchAliasSchema.INSTANCE)
        host.entity(SearchMoreTemplateSchema.INSTANCE)
        host.entity(ShortcutEntitySchema.INSTANCE)
        host.entity(ShortcutUsageSchema.INSTANCE)
        return host
    }


    @JvmStatic
    fun validateAssetFileDescriptor(assetFileDescriptor: AssetFileDescriptor) {
        if (assetFileDescriptor.startOffset < 0) {
            throw IllegalArgumentException("AssetFileDescriptor offset should be >= 0")
        }
        if (assetFileDescriptor.length != -1L && assetFileDescriptor.length < 0) {
            throw IllegalArgumentException("AssetFileDescriptor should have valid length")
        }
        if (assetFileDescriptor.declaredLength != -1L && assetFileDescriptor.declaredLength < 0) {
            throw IllegalArgumentException("AssetFileDescriptor should have valid declared " + "length")
        }
        if (assetFileDescriptor.length == -1L && assetFileDescriptor.startOffset != 0L) {
            throw UnsupportedOperationException("AssetFileDescriptor offset should be 0 for " + "unknown length")
        }
        if (assetFileDescriptor.length == -1L) {
            throw UnsupportedOperationException("AssetFileDescriptor should have known length")
        }
    }




    @JvmStatic
    infix fun Any?.equalsNullable(another: Any?): Boolean =
        this === another || (this != null && this == another)

    @JvmStatic
    fun Context?.getAppVersionCode(packageName: String?): Int {
        if (this == null || packageName.isNullOrEmpty()) return -1
        return try {
            val packageInfo: PackageInfo? = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            if (packageInfo == null || !packageInfo.applicationInfo!!.enabled) -1 else packageInfo.versionCode
        } catch (e: Exception) {
            -1
        }
    }




    @JvmStatic
    fun Context.openSearchInBrowser(query: String?) {
        try {
            val encodeSearch = String.format("https://yandex.ru/search/touch/?text=%s&clid=YOUR_CLID", Uri.encode(query))
            Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(encodeSearch)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }.let { startActivity(it) }
        }
        catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    @JvmStatic
    fun JSONArray.toStringList(): List<String> = buildList {
        for (i in 0..<this@toStringList.length()) {
            try {
                add(this@toStringList[i] as String)
            } catch (e: Exception) {
                Logger.error("JSONUtils", "Fail to convert ${i + 1}th object")
            }
        }
    }




    @JvmStatic
    fun reportOnlineRequest(type: Int) {
        // A start time of 0 means no start was recorded, so nothing is reported.
        if (OnlineContentRequestEvent.requestStartTime == 0L) return
        // Skips reporting if the clock reads earlier than the stored start, which keeps the cost
        // non-negative. For example, a start of 1000 and a current reading of 1350 report
        // request_time 350.
        if (SystemClock.elapsedRealtime() >= OnlineContentRequestEvent.requestStartTime) {
            val cost = SystemClock.elapsedRealtime() - OnlineContentRequestEvent.requestStartTime
            OnlineContentRequestEvent("online_content_request").apply {
                params["type"] = type
                params["request_time"] = cost
            }.report()
        }
    }

    @JvmStatic
    fun reportRequestState(from: Int, state: Int) {
        TtRequestStateEvent("tt_request_state").apply {
            params["from"] = from
            params["state"] = state
        }.report()
    }

    @JvmStatic
    fun applyOutlineClip(view: View, shape: Int, radius: Float) {
        if (Folme.isInDraggingState(view)) return
        when (shape) {
            2, 4, 1 -> {
                val outlineProvider = RoundedOutlineProvider()
                outlineProvider.shape = shape
                outlineProvider.radius = radius
                view.outlineProvider = outlineProvider
                view.clipToOutline = true
            }
            else -> {
                view.outlineProvider = null
                view.clipToOutline = false
            }
        }
    }

    @JvmStatic
    fun JsonPrimitive.toNativeObject(): Any? = when {
        isString -> content

        !isString -> when {
            jsonPrimitive.booleanOrNull != null -> jsonPrimitive.boolean
            jsonPrimitive.content.contains(".") -> jsonPrimitive.content.toDouble()
            else -> jsonPrimitive.content.toLong()
        }

        else -> null
    }


    @JvmStatic
    fun toJsonArray(list: List<Any?>): JsonArray {
        // Each item goes through erasureToJsonElement, so nested maps and lists are converted
        // recursively.
        return list.map { it.erasureToJsonElement() }.let { JsonArray(it) }
    }

    @JvmStatic
    fun Any?.erasureToJsonElement(): JsonElement {
        return when (this) {
            null -> JsonNull
            is Number -> JsonPrimitive(this)
            is String -> JsonPrimitive(this)
            is Boolean -> JsonPrimitive(this)
            is Map<*, *> -> @Suppress("UNCHECKED_CAST") toJsonObject(this as Map<String, Any?>)
            is List<*> -> toJsonArray(this)
            else -> throw IllegalArgumentException("not recognized type for $this")
        }
    }
}
