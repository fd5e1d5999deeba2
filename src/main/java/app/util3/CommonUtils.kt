package app.util3

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.content.res.AssetFileDescriptor
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.SystemClock
import android.util.Log
import android.util.Rational
import android.view.View
import androidx.emoji2.text.m_2
import androidx.emoji2.text.n_2
import app.asset.AssetReadException
import app.cache.base.SearchSourceDepot
import app.cache.base.SearchSourceXylem
import app.camera.SurfaceSpec
import app.check.Checks
import app.dispatch2.CameraUseCase
import app.finder.json.ComponentHost
import app.font.FontRequestSpec
import app.http.Cookie
import app.http.Headers
import app.http.HttpUrl
import app.http.internal.HttpStringUtil
import app.search.ImageUtils
import app.json.mapping.MapEntryToJsonMapper
import app.log.ErrorLogger
import app.model.IdUid
import app.outline.RoundedOutlineProvider
import app.random.AdCache
import app.schema.ShortcutEntitySchema2
import app.search5.CachedAliasSchema
import app.search5.CachedLinkSchema
import app.search5.ContactActionsSchema
import app.search5.SearchAliasSchema
import app.search5.SearchMoreTemplateSchema
import app.search5.ShortcutEntitySchema
import bytestring.Buffer2
import bytestring.ByteString
import bytestring.ByteStringOptions
import com.bumptech.glide.c_2
import miuix.animation.Folme
import okhttp3.internal.publicsuffix.PublicSuffixDatabase
import org.json.JSONArray
import java.io.FileInputStream
import java.io.IOException
import java.net.IDN
import java.net.InetAddress
import java.nio.Buffer
import java.nio.charset.StandardCharsets
import java.util.Arrays
import java.util.Calendar
import java.util.Collections
import java.util.GregorianCalendar
import java.util.Locale
import java.util.regex.Pattern
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonPrimitive

object CommonUtils {

    @JvmField
    var delegate: LoadTask? = null

    @JvmStatic
    fun toJsonObject(map: Map<String, Any?>): JsonObject {
        return JsonObject(map.entries.asSequence().map(MapEntryToJsonMapper.ENTRY_MAPPER).toMap())
    }

    @JvmStatic
    fun toNativeList(jsonArray: JsonArray): List<Any?> {
        return jsonArray.map {
            when (it) {
                is JsonNull -> null
                is JsonArray -> toNativeList(it)
                is JsonPrimitive -> it.toNativeObject()
                is JsonObject -> toNativeMap(it)
            }
        }
    }

    /**
     * Entries whose value is JSON null are dropped, so the map never holds null values.
     */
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
            key to (value ?: return@mapNotNull null)
        }.toMap(HashMap())
    }

    /**
     * A negative size is reported as IllegalArgumentException only when index is non-negative. A
     * negative index always gives IndexOutOfBoundsException.
     */
    @JvmStatic
    fun checkElementIndex(index: Int, size: Int) {
        if (index >= 0 && index < size) {
            return
        }
        val message: String
        if (index >= 0) {
            if (size < 0) {
                throw IllegalArgumentException("negative size: $size")
            }
            message = c_2.H("%s (%s) must be less than size (%s)", "index", index, size)
        } else {
            message = c_2.H("%s (%s) must not be negative", "index", index)
        }
        throw IndexOutOfBoundsException(message)
    }

    /**
     * Checks 0 <= start <= end <= size. A bad start is reported before a bad end, and for start 2,
     * end 1, size 5 the message says the end index is less than the start index.
     */
    @JvmStatic
    fun checkPositionIndexes(start: Int, end: Int, size: Int) {
        if (start < 0 || end < start || end > size) {
            throw IndexOutOfBoundsException(
                if (start >= 0 && start <= size) {
                    if (end >= 0 && end <= size) {
                        c_2.H("end index (%s) must not be less than start index (%s)", end, start)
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
            return c_2.H("%s (%s) must not be negative", desc, index)
        }
        if (size < 0) {
            throw IllegalArgumentException("negative size: $size")
        }
        return c_2.H("%s (%s) must not be greater than size (%s)", desc, index, size)
    }

    /**
     * The low 32 bits of l become seed1 and the high 32 bits become seed2. For 0x0000000500000003,
     * seed1 is 3 and seed2 is 5. The first 64 outputs are then discarded.
     */
    @JvmStatic
    fun seedRandom(l: Long): AdCache {
        val seed1 = l.toInt()
        val seed2 = (l shr 32).toInt()
        val random = AdCache()
        random.x = seed1
        random.y = seed2
        random.z = 0
        random.w = 0
        random.v = seed1.inv()
        random.addend = (seed1 shl 10) xor (seed2 ushr 4)
        if ((seed1 or seed2 or random.v) == 0) {
            throw IllegalArgumentException("Initial state must have at least one non-zero element.")
        }
        // Discard the first values of the generator.
        for (i in 0..63) {
            random.nextInt()
        }
        return random
    }

    @JvmStatic
    fun emptyRangeMessage(number1: Number, number2: Number): String {
        return "Random range is empty: [$number1, $number2)."
    }

    /**
     * Writes one trie node for byteStrings[fromIndex until toIndex] into targetBuffer as 4-byte
     * ints. The range must be sorted, and indexes[i] must be the caller's index for
     * byteStrings[i]. nodeOffset is the int position where targetBuffer will start in the final
     * trie, so child offsets can be absolute. For options "a" and "b" (caller indexes 0 and 1) the
     * output is [2, -1, 97, 98, 0, 1]: a select node with two choices, no prefix, bytes 'a' and
     * 'b', then two leaf results.
     */
    @JvmStatic
    fun buildTrie(
        nodeOffset: Long,
        targetBuffer: Buffer2,
        byteStringOffset: Int,
        byteStrings: ArrayList<ByteString>,
        fromIndex: Int,
        toIndex: Int,
        indexes: ArrayList<Int>
    ) {
        require(fromIndex < toIndex)
        for (i in fromIndex until toIndex) {
            require(byteStrings[i].size() >= byteStringOffset)
        }

        var from = fromIndex
        var begin = byteStrings[from]
        val end = byteStrings[toIndex - 1]
        val prefixIndex: Int
        // A string that ends exactly at this depth is the shortest in the sorted range, so it can
        // only be the first one. Its index is stored as the node's prefix result, and -1 means no
        // string ends here.
        if (byteStringOffset == begin.size()) {
            // The first byte string is fully matched, so it is the prefix of this node.
            prefixIndex = indexes[from]
            from++
            begin = byteStrings[from]
        } else {
            prefixIndex = -1
        }

        if (begin.getByte(byteStringOffset) != end.getByte(byteStringOffset)) {
            // If the bytes are different, then this is a select node.

            // Count the number of children.
            var selectChoiceCount = 1
            for (i in from + 1 until toIndex) {
                if (byteStrings[i - 1].getByte(byteStringOffset) != byteStrings[i].getByte(byteStringOffset)) {
                    selectChoiceCount++
                }
            }

            // What's the start position of everything below this select node? First we need to write
            // out the tree's elements: selectChoiceCount, prefixIndex and then the select bytes.
            val childNodesOffset = targetBuffer.size / 4L + nodeOffset + 2 + selectChoiceCount * 2

            targetBuffer.writeInt(selectChoiceCount)
            targetBuffer.writeInt(prefixIndex)
            for (i in from until toIndex) {
                val rangeByte = byteStrings[i].getByte(byteStringOffset)
                // The range is sorted, so equal bytes are adjacent. Only the first byte of each
                // run is written, which keeps the select bytes in ascending order.
                if (i == from || rangeByte != byteStrings[i - 1].getByte(byteStringOffset)) {
                    targetBuffer.writeInt(rangeByte.toInt() and 0xff)
                }
            }

            // Invoke this method recursively for each subtree.
            val childNodes = Buffer2()
            var rangeStart = from
            while (rangeStart < toIndex) {
                val rangeByte = byteStrings[rangeStart].getByte(byteStringOffset)
                var rangeEnd = toIndex
                for (i in rangeStart + 1 until toIndex) {
                    if (rangeByte != byteStrings[i].getByte(byteStringOffset)) {
                        rangeEnd = i
                        break
                    }
                }

                // A child slot holds either a non-negative result index, when a single string ends
                // right after this byte, or a negated absolute offset to a subtree.
                if (rangeStart + 1 == rangeEnd && byteStringOffset + 1 == byteStrings[rangeStart].size()) {
                    // If the byte string is exhausted, write its result index. This is always a leaf node.
                    targetBuffer.writeInt(indexes[rangeStart])
                } else {
                    // Otherwise write the offset of the subtree, inverted to distinguish it from a
                    // result index.
                    targetBuffer.writeInt((childNodes.size / 4L + childNodesOffset).toInt() * -1)
                    // Subtrees are built into childNodes and appended only after every slot is
                    // written. Each slot's offset is therefore childNodesOffset plus the subtree's
                    // position inside childNodes at the moment the slot is written.
                    buildTrie(childNodesOffset, childNodes, byteStringOffset + 1, byteStrings, rangeStart, rangeEnd, indexes)
                }
                rangeStart = rangeEnd
            }
            targetBuffer.writeAll(childNodes)
        } else {
            // If the bytes are the same, then this is an infix node.

            // Count the length of the infix.
            var prefixLength = 0
            // All strings in the range lie between begin and end in sorted order, so the bytes
            // shared by these two are shared by the whole range.
            val minSize = Math.min(begin.size(), end.size())
            for (i in byteStringOffset until minSize) {
                if (begin.getByte(i) != end.getByte(i)) {
                    break
                }
                prefixLength++
            }

            // What's the start position of everything below this infix node?
            val childNodesOffset = targetBuffer.size / 4L + nodeOffset + 2 + prefixLength + 1L

            // Write out the tree's elements: -prefixLength, prefixIndex and then the infix bytes.
            targetBuffer.writeInt(-prefixLength)
            targetBuffer.writeInt(prefixIndex)
            val infixEnd = byteStringOffset + prefixLength
            for (i in byteStringOffset until infixEnd) {
                targetBuffer.writeInt(begin.getByte(i).toInt() and 0xff)
            }

            if (from + 1 == toIndex) {
                // Infix node is immediately followed by a leaf node.
                check(infixEnd == byteStrings[from].size())
                targetBuffer.writeInt(indexes[from])
            } else {
                val childNodes = Buffer2()
                targetBuffer.writeInt((childNodes.size / 4L + childNodesOffset).toInt() * -1)
                // Recurse because the subtree isn't a single value.
                buildTrie(childNodesOffset, childNodes, infixEnd, byteStrings, from, toIndex, indexes)
                targetBuffer.writeAll(childNodes)
            }
        }
    }

    @JvmStatic
    fun buildSearchSchema(): ComponentHost {
        // The last entity and index ids and uids must match the highest entries below.
        // lastEntityId 11 is ContactActions, and lastIndexId 5 is the index on contactIdHash.
        val schema = ShortcutEntitySchema2()
        schema.lastEntityId = 11
        schema.lastEntityUid = 6159324182563052580
        schema.lastIndexId = 5
        schema.lastIndexUid = 5453781979039003984
        schema.lastRelationId = 0
        schema.lastRelationUid = 0L

        with (schema) {
            with (entity("CachedAlias")) {
                id(8, 2931675173891366258)
                // lastPropertyId repeats the id and uid of the highest property. In ShortcutEntity
                // it is 31 although the highest property shown is 25, so property ids need not be
                // contiguous.
                lastPropertyId(6, 872202381358083429)
                property(6, "rowId").also {
                    it.id(1, 9087531757146808485)
                    it.flags(129)
                }
                property(9, "packageName").id(2, 4958367517286821376)
                property(9, "component").id(3, 6012722609392261057)
                property(9, "matchAlias").id(4, 8806464389454220097)
                property(9, "displayOverride").id(5, 6022753624905913168)
                property(6, "sourcePriority").id(6, 872202381358083429)
                entityDone()
            }
            with (entity("CachedLink")) {
                id(7, 6002631602848752042)
                lastPropertyId(9, 509640649636211655)
                property(6, "rowId").also {
                    it.id(1, 2252074472942283796)
                    it.flags(129)
                }
                property(9, "entityId").id(2, 7030346949760524395)
                property(9, "type").id(3, 1652161408412134180)
                property(9, "packageName").id(4, 5433334623891199876)
                property(9, "displayLabel").id(5, 4563814843389353602)
                property(9, "description").id(6, 165924809746878752)
                property(8, "score").id(7, 2060665440971023403)
                property(9, "iconUri").id(8, 7491995459518578807)
                property(9, "linkingJson").id(9, 509640649636211655)
                entityDone()
            }
            with (entity("ContactActions")) {
                id(11, 6159324182563052580)
                lastPropertyId(8, 1328296134599336013)
                property(6, "rowId").also { it.id(1, 6492859566808724531); it.flags(129) }
                property(9, "contactIdHash").also {
                    it.id(7, 3990958413593201000)
                    it.checkNotFinished()
                    it.flags = 34848
                    it.checkNotFinished()
                    it.indexId = 5
                    it.indexUid = 5453781979039003984
                }
                property(30, "displayNumbers").id(3, 2637486651121866083)
                property(30, "normalizedNumbers").id(4, 6647685959523318906)
                property(30, "emailAddresses").id(5, 4299398182023046218)
                property(9, "whatsAppNumber").id(8, 1328296134599336013)
                entityDone()
            }
            with (entity("SearchAlias")) {
                id(4, 8693263148273673966)
                lastPropertyId(11, 4656078495457875978)
                property(6, "rowId").also { it.id(1, 6724511122774552755); it.flags(129) }
                property(9, "idHash").id(2, 4362487076084121423)
                property(6, "source").id(8, 4147872831533592996)
                property(9, "matchDisplay").id(9, 1173434703350677197)
                property(9, "matchNormalized").id(7, 5063810580456664202)
                property(9, "displayOverride").id(10, 875653020553764200)
                property(5, "baseScore").also { it.id(11, 4656078495457875978); it.flags(2) }
                entityDone()
            }
            with (entity("SearchMoreTemplate")) {
                id(9, 1027012338371944556)
                lastPropertyId(8, 3167905825177732702)
                property(6, "rowId").also { it.id(1, 7625403085408052711); it.flags(129) }
                property(9, "type").id(2, 3611685870298521011)
                property(9, "packageName").id(3, 7618935383611291300)
                property(9, "component").id(4, 6566327874999290194)
                property(9, "label").id(5, 6368758602690297390)
                property(9, "iconUri").id(6, 4421146187620217345)
                property(9, "intentUriTemplate").id(7, 5077972104736694600)
                property(1, "isAppIntent").id(8, 3167905825177732702)
                entityDone()
            }
            with (entity("ShortcutEntity")) {
                id(1, 4614049947817882839)
                lastPropertyId(31, 7101656908373112478)
                property(6, "rowId").also { it.id(1, 7424404098233539591); it.flags(129) }
                property(9, "id").also {
                    it.id(2, 4309948189196861929)
                    it.checkNotFinished()
                    it.flags = 34848
                    it.checkNotFinished()
                    it.indexId = 1
                    it.indexUid = 2264485325261527050
                }
                property(9, "idHash").id(24, 4432297740509511547)
                property(9, "groupId").id(17, 6874848324115402638)
                property(9, "type").id(5, 6510502581583183782)
                property(6, "userSerial").id(25, 2482326801471988890)
                property(9, "packageName").id(6, 7123440612100030923)
                property(9, "component").id(7, 9217191126014874070)
                property(1, "isDefault").id(4, 469482717440896727)
                property(9, "displayLabel").id(8, 1668873831931541083)
                property(9, "iconUri").id(10, 2846585046246523904)
                property(9, "intentUri").id(12, 2207159627438837138)
                property(6, "deactivatedOn").id(18, 791719116208972793)
                property(9, "typeData1").id(14, 2387571986986659267)
                property(9, "typeData2").id(15, 8552271616907138901)
                property(9, "typeData3").id(16, 5367525474673693617)
                property(9, "typeData4").id(23, 1661447077607607241)
                entityDone()
            }
            with (entity("ShortcutUsage")) {
                id(10, 1321974355325149302)
                lastPropertyId(11, 6799182609671560582)
                property(6, "rowId").also { it.id(1, 7589493162903727045); it.flags(129) }
                property(9, "idHash").also {
                    it.id(2, 8874668691418465891)
                    it.checkNotFinished()
                    it.flags = 34848
                    it.checkNotFinished()
                    it.indexId = 3
                    it.indexUid = 4725753877179318788
                }
                property(6, "viewedCount").id(11, 6799182609671560582)
                property(6, "maxUsageTime").id(5, 623741330470191133)
                property(6, "maxSearchTime").id(6, 8085160748075829148)
                property(23, "usageStatsTimes").also {
                    it.id(9, 4529579504302459573)
                    it.flags(2)
                }
                property(23, "searchOpenTimes").also {
                    it.id(10, 4985821955082881010)
                    it.flags(2)
                }
                entityDone()
            }
        }

        // Write the model table and finish the buffer.
        val builder = schema.builder
        val nameOffset = builder.createString("default")
        val entitiesOffset = schema.createOffsetVector(schema.entityOffsets)
        // The model table has 9 slots. Slot 0 is a fixed int, 1 is the name, 2 is the version, 3
        // is the entities, and 4, 5 and 7 are the last entity, index and relation IdUid structs.
        builder.startTable(9)
        builder.addOffset(1, nameOffset)
        builder.addInt(0, 2L.toInt())
        val version = schema.version
        // The version is written by hand as an 8-byte aligned long and is skipped when it is 0
        // unless forceDefaults is set.
        if (builder.forceDefaults || version != 0L) {
            builder.prep(8, 0)
            builder.space -= 8
            builder.bb.putLong(builder.space, version)
            builder.slot(2)
        }
        builder.addOffset(3, entitiesOffset)
        val lastEntityId = schema.lastEntityId
        if (lastEntityId != null) {
            builder.addStruct(4, IdUid.create(builder, lastEntityId, schema.lastEntityUid))
        }
        val lastIndexId = schema.lastIndexId
        if (lastIndexId != null) {
            builder.addStruct(5, IdUid.create(builder, lastIndexId, schema.lastIndexUid))
        }
        val lastRelationId = schema.lastRelationId
        if (lastRelationId != null) {
            builder.addStruct(7, IdUid.create(builder, lastRelationId, schema.lastRelationUid))
        }
        val modelOffset = builder.endTable()
        // Finishes the buffer by hand. It aligns, then writes the root offset relative to the int
        // being written, then positions the buffer at space so sizedByteArray returns only the
        // written data.
        builder.prep(builder.minalign, 4)
        builder.prep(4, 0)
        builder.putInt(builder.offset() - modelOffset + 4)
        (builder.bb as Buffer).position(builder.space)
        builder.finished = true
        val bytes = builder.sizedByteArray()

        val host = ComponentHost(bytes)
        host.registerEntity(CachedAliasSchema.INSTANCE)
        host.registerEntity(CachedLinkSchema.INSTANCE)
        host.registerEntity(ContactActionsSchema.INSTANCE)
        host.registerEntity(SearchAliasSchema.INSTANCE)
        host.registerEntity(SearchMoreTemplateSchema.INSTANCE)
        host.registerEntity(ShortcutEntitySchema.INSTANCE)
        host.registerEntity(io.branch.search.sesame_lite.internal.a.i)
        return host
    }

    /**
     * Returns, for each use case, the crop rect in that surface's own pixel coordinates. Every
     * crop shows the same sensor region: the area all surfaces cover, optionally narrowed to the
     * viewport aspect ratio.
     */
    @JvmStatic
    fun computeViewportCropRects(
        sensorRect: Rect,
        isBackCamera: Boolean,
        sensorRotatedViewport: Rational,
        sensorRotationDegrees: Int,
        viewScaleType: Int,
        screenRotationDegrees: Int,
        surfaceToCameraMap: Map<CameraUseCase, SurfaceSpec>
    ): HashMap<CameraUseCase, Rect> {
        Checks.checkArgument(
            "Cannot compute viewport crop rects zero sized sensor rect.",
            sensorRect.width() > 0 && sensorRect.height() > 0
        )

        val sensorSpaceSensorRect = RectF(sensorRect)

        // Map of relative transformations from each surface to camera sensor space.
        val cameraToSurfaceMatrixMap = HashMap<CameraUseCase, Matrix>()

        // The crop rect in sensor space, starting from the full sensor rect.
        var surfaceSensorUnionRect = RectF(sensorRect)

        for ((useCase, surfaceSpec) in surfaceToCameraMap) {
            val cameraToSurfaceMatrix = Matrix()
            val surfaceRect = RectF(
                0f,
                0f,
                surfaceSpec.resolution.width.toFloat(),
                surfaceSpec.resolution.height.toFloat()
            )
            // Fits the surface's resolution centered inside the sensor rect while keeping its
            // aspect ratio. For a 4000x3000 sensor and a 1920x1080 surface, the scale is
            // 4000/1920, and the surface covers 0,375 to 4000,2625 in sensor space.
            cameraToSurfaceMatrix.setRectToRect(
                surfaceRect,
                sensorSpaceSensorRect,
                Matrix.ScaleToFit.CENTER
            )

            cameraToSurfaceMatrixMap[useCase] = cameraToSurfaceMatrix
            val cropRectInSurfaceCoord = RectF()
            cameraToSurfaceMatrix.mapRect(cropRectInSurfaceCoord, surfaceRect)

            // After the loop the rect is the sensor area that every surface covers. In the example
            // above, that is 0,375 to 4000,2625.
            surfaceSensorUnionRect.intersect(cropRectInSurfaceCoord)
        }

        // Cropping on camera sensor using the rotated viewport aspect ratio.
        val sensorRotatedViewportAspectRatio = ImageUtils.rotateAspectRatio(sensorRotationDegrees, sensorRotatedViewport)
        // Scale type 3 keeps the intersection as the crop and skips viewport fitting. Any other
        // value must be 0, 1 or 2, or the method throws.
        if (viewScaleType != 3) {
            val matrix = Matrix()
            val outputSurface = RectF(
                0f,
                0f,
                sensorRotatedViewportAspectRatio.numerator.toFloat(),
                sensorRotatedViewportAspectRatio.denominator.toFloat()
            )
            when (viewScaleType) {
                0 -> matrix.setRectToRect(outputSurface, surfaceSensorUnionRect, Matrix.ScaleToFit.START)
                1 -> matrix.setRectToRect(outputSurface, surfaceSensorUnionRect, Matrix.ScaleToFit.CENTER)
                2 -> matrix.setRectToRect(outputSurface, surfaceSensorUnionRect, Matrix.ScaleToFit.END)
                else -> throw IllegalStateException("Unexpected scale type: $viewScaleType")
            }
            val viewportRect = RectF()
            matrix.mapRect(viewportRect, outputSurface)

            // Flip the viewport rect within the crop rect depending on rotation and mirroring.
            val isMirrored = (screenRotationDegrees == 1) xor isBackCamera
            if ((sensorRotationDegrees == 0 && !isMirrored) || (sensorRotationDegrees == 90 && isMirrored)) {
                surfaceSensorUnionRect = viewportRect
            } else if ((sensorRotationDegrees == 0 && isMirrored) || (sensorRotationDegrees == 270 && !isMirrored)) {
                val centerX = surfaceSensorUnionRect.centerX()
                // Mirrors the viewport horizontally inside the crop rect using x' = 2 * centerX -
                // x. With centerX 2000, a viewport from x 0 to 1000 becomes 3000 to 4000.
                val doubleCenterX = centerX + centerX
                surfaceSensorUnionRect = RectF(
                    doubleCenterX - viewportRect.right,
                    viewportRect.top,
                    doubleCenterX - viewportRect.left,
                    viewportRect.bottom
                )
            } else if ((sensorRotationDegrees == 90 && !isMirrored) || (sensorRotationDegrees == 180 && isMirrored)) {
                val centerY = surfaceSensorUnionRect.centerY()
                val doubleCenterY = centerY + centerY
                surfaceSensorUnionRect = RectF(
                    viewportRect.left,
                    doubleCenterY - viewportRect.bottom,
                    viewportRect.right,
                    doubleCenterY - viewportRect.top
                )
            } else if ((sensorRotationDegrees == 180 && !isMirrored) || (sensorRotationDegrees == 270 && isMirrored)) {
                val centerY = surfaceSensorUnionRect.centerY()
                val doubleCenterY = centerY + centerY
                val flippedY = RectF(
                    viewportRect.left,
                    doubleCenterY - viewportRect.bottom,
                    viewportRect.right,
                    doubleCenterY - viewportRect.top
                )
                val centerX = surfaceSensorUnionRect.centerX()
                val doubleCenterX = centerX + centerX
                surfaceSensorUnionRect = RectF(
                    doubleCenterX - flippedY.right,
                    flippedY.top,
                    doubleCenterX - flippedY.left,
                    flippedY.bottom
                )
            } else {
                throw IllegalArgumentException(
                    "Invalid argument: mirrored " + isMirrored
                        + " rotation " + sensorRotationDegrees
                )
            }
        }

        val surfaceToSurfaceMap = HashMap<CameraUseCase, Rect>()
        val surfaceSpaceCameraRect = RectF()
        val reversedMatrix = Matrix()
        // Map the crop rect back to each surface's coordinates.
        for ((useCase, matrix) in cameraToSurfaceMatrixMap) {
            // The matrix maps surface to sensor coordinates, so its inverse brings the shared crop
            // back into each surface. reversedMatrix and surfaceSpaceCameraRect are overwritten on
            // every pass.
            matrix.invert(reversedMatrix)
            reversedMatrix.mapRect(surfaceSpaceCameraRect, surfaceSensorUnionRect)
            val surfaceRect = Rect()
            surfaceSpaceCameraRect.round(surfaceRect)
            surfaceToSurfaceMap[useCase] = surfaceRect
        }
        return surfaceToSurfaceMap
    }

    /**
     * Accepts only a descriptor with a non-negative offset and a known non-negative length. -1
     * means the length is unknown and is always rejected.
     */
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

    /**
     * Uses the first content provider for the emoji font action that belongs to a system package.
     * Returns null when there is none or its package cannot be found.
     */
    @JvmStatic
    fun createEmojiConfig(context: Context): n_2? {
        val packageManager: PackageManager = context.packageManager
        Checks.checkNotNull(packageManager, "Package manager required to locate emoji font provider")

        val emojiProviderQuery = Intent("androidx.content.action.LOAD_EMOJI_FONT")
        var providerInfo: ProviderInfo? = null

        for (resolveInfo in packageManager.queryIntentContentProviders(emojiProviderQuery, 0)) {
            val info = resolveInfo.providerInfo ?: continue

            // Make sure it's a system package
            val applicationInfo = info.applicationInfo
            if (applicationInfo != null
                && (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM
            ) {
                providerInfo = info
                break
            }
        }

        var query: FontRequestSpec? = null
        if (providerInfo != null) {
            try {
                val providerAuthority = providerInfo.authority
                val providerPackage = providerInfo.packageName
                val signatures = packageManager.getPackageInfo(providerPackage, PackageManager.GET_SIGNATURES).signatures!!

                // Convert each Signature to a bare byte[].
                val output = ArrayList<ByteArray>()
                for (i in signatures.indices) {
                    output.add(signatures[i].toByteArray())
                }

                // All signatures of the provider package go in as a single certificate set.
                query = FontRequestSpec(
                    providerAuthority, providerPackage, Collections.singletonList(output),
                    "emojicompat-emoji-font"
                )
            } catch (e: PackageManager.NameNotFoundException) {
                Log.wtf("emoji2.text.DefaultEmojiConfig", e)
            }
        }

        return if (query != null) n_2(m_2(context, query)) else null
    }

    @JvmStatic
    fun indexOfEncodedChar(start: Int, end: Int, toRetain: String, allowEmoji: Boolean): Int {
        for (i in start until end) {
            val c = toRetain[i]
            // Characters that may be part of a cookie date token.
            val dateCharacter = (c < ' ' && c != '\t') || c >= '\u007f'
                || (c <= '9' && '0' <= c)
                || (c <= 'z' && 'a' <= c)
                || (c <= 'Z' && 'A' <= c)
                || c == ':'
            // Returns the first index whose character is a date token character when allowEmoji is
            // false, or the first that is not one when it is true. Returns end if there is none.
            if (dateCharacter == !allowEmoji) {
                return i
            }
        }
        return end
    }

    /**
     * Parses the IPv6 text input[start until end] into 16 bytes, or returns null when the text is
     * malformed. b is the next byte to fill. compress is the byte position just after a "::"
     * marker, or -1 if there is none.
     */
    @JvmStatic
    fun parseIpv6Address(start: Int, end: Int, input: String): InetAddress? {
        val address = ByteArray(16)
        var b = 0
        var compress = -1
        var groupOffset = -1
        var pos = start
        while (pos < end) {
            if (b == address.size) {
                // Too many groups.
                return null
            }
            if (pos + 2 <= end && input.startsWith("::", pos)) {
                // Compression marker ("::"). Only one is allowed.
                if (compress != -1) {
                    return null
                }
                pos += 2
                // The marker itself advances b by one zero group, and the remaining gap is filled
                // after parsing. For "1::2", group 1 goes to bytes 0..1, the marker moves b to 4,
                // and 2 goes to bytes 4..5. The final shift then moves bytes 4..5 to 14..15 and
                // zeroes 4..13.
                b += 2
                compress = b
                if (pos == end) {
                    break // The compression marker was the last thing in the address.
                }
            } else if (b != 0) {
                // Expect a colon, or a dot that starts an embedded IPv4 address.
                if (input.startsWith(":", pos)) {
                    pos++
                } else if (input.startsWith(".", pos)) {
                    // Decode the IPv4 address, starting over from the last group read.
                    val addressOffset = b - 2
                    var ipv4Index = addressOffset
                    var ipv4Pos = groupOffset
                    while (ipv4Pos < end) {
                        if (ipv4Index == address.size) {
                            return null
                        }
                        if (ipv4Index != addressOffset) {
                            if (input[ipv4Pos] != '.') {
                                return null
                            }
                            ipv4Pos++
                        }
                        var octet = 0
                        val octetStart = ipv4Pos
                        while (ipv4Pos < end) {
                            val c = input[ipv4Pos]
                            if (c < '0' || c > '9') {
                                break
                            }
                            if (octet == 0 && octetStart != ipv4Pos) {
                                return null // Leading zeros are not allowed.
                            }
                            octet = octet * 10 + (c - '0')
                            if (octet > 255) {
                                return null
                            }
                            ipv4Pos++
                        }
                        if (ipv4Pos - octetStart == 0) {
                            return null
                        }
                        address[ipv4Index++] = octet.toByte()
                    }
                    // The four octets must exactly fill the two groups reserved for them, so
                    // ipv4Index must land on the old b + 2.
                    if (ipv4Index != b + 2) {
                        return null // Invalid IPv4 address.
                    }
                    b += 2
                    break
                } else {
                    return null // Invalid character.
                }
            }

            // Read a group, one to four hex digits.
            var groupValue = 0
            groupOffset = pos
            while (pos < end) {
                val hexDigit = HttpStringUtil.hexDigitToDecimal(input[pos])
                if (hexDigit == -1) break
                groupValue = (groupValue shl 4) + hexDigit
                pos++
            }
            val groupLength = pos - groupOffset
            if (groupLength == 0 || groupLength > 4) {
                return null // Group is the wrong size.
            }

            // We've successfully read a group. Assign its value to our byte array.
            address[b++] = (groupValue ushr 8 and 0xff).toByte()
            address[b++] = (groupValue and 0xff).toByte()
        }

        if (b != address.size) {
            // We have too few groups. Give up unless there was a compression marker.
            if (compress == -1) return null
            // Shift the bytes after the compression marker to the end and fill the gap with 0s.
            System.arraycopy(address, compress, address, address.size - (b - compress), b - compress)
            Arrays.fill(address, compress, compress + (address.size - b), 0.toByte())
        }
        // For a 16-byte IPv4-mapped address, InetAddress.getByAddress returns an Inet4Address.
        // canonicalizeHost relies on that in its 4-byte branch.
        return InetAddress.getByAddress(address)
    }

    @JvmStatic
    infix fun Any?.equalsNullable(another: Any?): Boolean =
        this === another || (this != null && this == another)

    /**
     * Returns -1 for a null context, an empty name, a missing or disabled package, or any
     * exception.
     */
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

    /**
     * Sets the delegate used for native library loading, unless one is already set.
     */
    @JvmStatic
    fun init(delegate: LoadTask) {
        // The first lock is a fast check: when a delegate is already set, the call is ignored. The
        // exception fires only when another thread sets one between the two locks.
        val initialized = synchronized(CommonUtils::class.java) {
            CommonUtils.delegate != null
        }
        if (!initialized) {
            synchronized(CommonUtils::class.java) {
                if (CommonUtils.delegate != null) throw IllegalStateException("Cannot re-initialize NativeLoader.")
                CommonUtils.delegate = delegate
            }
        }
    }

    /**
     * Asks the delegate whether it is enabled.
     *
     * @throws IllegalStateException if no delegate has been set.
     */
    @JvmStatic
    fun isDelegateEnabled(): Boolean {
        // The delegate is read under the lock, but isEnabled runs outside it.
        val delegate = synchronized(CommonUtils::class.java) {
            CommonUtils.delegate
                ?: throw IllegalStateException("NativeLoader has not been initialized.  To use standard native library loading, call NativeLoader.init(new SystemDelegate()).")
        }
        return delegate.isEnabled()
    }

    /**
     * Builds the sorted lookup trie for a set of options. The returned options keep the caller's
     * order, and trie results are indexes into that order. With no options the trie is [0, -1]: a
     * select node with no choices and no prefix, so nothing matches.
     */
    @JvmStatic
    fun buildOptions(vararg byteStrings: ByteString): ByteStringOptions {
        if (byteStrings.isEmpty()) {
            // With no choices we must always return -1.
            return ByteStringOptions(arrayOf(), intArrayOf(0, -1))
        }

        // Sort the byte strings, remembering the caller's index of each one.
        val byteStringsList = byteStrings.toCollection(ArrayList())
        byteStringsList.sort()
        // indexes[sortedPosition] = callerPosition. For ("b", "a") the sorted list is ["a", "b"]
        // and indexes is [1, 0].
        val indexes = arrayListOf(*byteStrings.map { -1 }.toTypedArray())
        byteStrings.forEachIndexed { callerIndex, byteString ->
            val sortedIndex = byteStringsList.binarySearch(byteString)
            indexes[sortedIndex] = callerIndex
        }

        // Verify that the empty string option (if any) is before all other options.
        require(byteStringsList[0].size() > 0) {
            "the empty byte string is not a supported option"
        }

        // Remove options that are never reachable because an earlier option is their prefix.
        var a = 0
        while (a < byteStringsList.size) {
            val prefix = byteStringsList[a]
            var b = a + 1
            while (b < byteStringsList.size) {
                val byteString = byteStringsList[b]
                // Sorting places every string that starts with prefix directly after it. The first
                // string without that prefix ends the scan for this prefix.
                if (!byteString.rangeEquals(prefix, prefix.size())) {
                    break
                }
                require(byteString.size() != prefix.size()) { "duplicate option: $byteString" }

                // A longer option whose prefix the caller listed earlier is dropped. A longer
                // option listed before its prefix is kept. For ("ab", "a") both stay, but for
                // ("a", "ab") only "a" remains.
                if (indexes[b] > indexes[a]) {
                    byteStringsList.removeAt(b)
                    indexes.removeAt(b)
                } else {
                    b++
                }
            }
            a++
        }

        val trieBytes = Buffer2()
        buildTrie(0L, trieBytes, 0, byteStringsList, 0, byteStringsList.size, indexes)

        // The trie was written as whole ints, so its byte size divides by 4.
        val trie = IntArray((trieBytes.size / 4).toInt())
        var arrayIndex = 0
        while (!trieBytes.exhausted()) {
            trie[arrayIndex++] = trieBytes.readInt()
        }

        @Suppress("UNCHECKED_CAST")
        val options = byteStrings.copyOf() as Array<ByteString>
        return ByteStringOptions(options, trie)
    }

    @JvmStatic
    fun Context.openSearchInBrowser(query: String?) {
        try {
            val encodeSearch = String.format("https://yandex.ru/search/touch/?text=%s&clid=YOUR_CLID", Uri.encode(query))
            Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(encodeSearch)
                // NEW_TASK lets this start from a non-Activity context. Any failure, such as no
                // browser installed, is only printed.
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
                ErrorLogger.e("JSONUtils", "Fail to convert ${i + 1}th object")
            }
        }
    }

    /**
     * Parses every Set-Cookie header of the response. Headers that are malformed or do not match
     * url are dropped silently. The result is unmodifiable and empty when nothing was accepted.
     */
    @JvmStatic
    fun parseCookies(url: HttpUrl, headers: Headers): List<Cookie> {
        val cookieStrings = headers.values("Set-Cookie")
        var cookies: MutableList<Cookie>? = null

        for (i in cookieStrings.indices) {
            val setCookie = cookieStrings[i] as String
            val currentTimeMillis = System.currentTimeMillis()
            val cookie: Cookie? = run parse@{
                val cookiePairEnd = HttpStringUtil.delimiterIndex(setCookie, ';', 0, setCookie.length)
                val pairEqualsSign = HttpStringUtil.delimiterIndex(setCookie, '=', 0, cookiePairEnd)
                if (pairEqualsSign == cookiePairEnd) return@parse null // No '=' in this cookie.

                val cookieName = HttpStringUtil.extractToken(0, pairEqualsSign, setCookie)
                if (cookieName.isEmpty() || HttpStringUtil.controlCharIndex(cookieName) != -1) return@parse null // Invalid name.

                val cookieValue = HttpStringUtil.extractToken(pairEqualsSign + 1, cookiePairEnd, setCookie)
                if (HttpStringUtil.controlCharIndex(cookieValue) != -1) return@parse null // Invalid value.

                // 253402300799999L is the latest expiry a cookie can have. It is used both as the
                // default and as the upper bound for Max-Age results.
                var expiresAt = 253402300799999L
                // -1 means Max-Age was absent. A parsed value can never leave -1 here, because
                // values <= 0 become Long.MIN_VALUE.
                var deltaSeconds = -1L
                var domain: String? = null
                var path: String? = null
                var secureOnly = false
                var httpOnly = false
                var hostOnly = true
                var persistent = false

                var pos = cookiePairEnd + 1
                val limit = setCookie.length
                while (pos < limit) {
                    val attributePairEnd = HttpStringUtil.delimiterIndex(setCookie, ';', pos, limit)
                    val attributeEqualsSign = HttpStringUtil.delimiterIndex(setCookie, '=', pos, attributePairEnd)
                    val attributeName = HttpStringUtil.extractToken(pos, attributeEqualsSign, setCookie)
                    val attributeValue = if (attributeEqualsSign < attributePairEnd) {
                        HttpStringUtil.extractToken(attributeEqualsSign + 1, attributePairEnd, setCookie)
                    } else {
                        ""
                    }

                    when {
                        attributeName.equals("expires", ignoreCase = true) ->
                            try {
                                expiresAt = parseCookieDate(attributeValue.length, attributeValue)
                                persistent = true
                            } catch (e: IllegalArgumentException) {
                                // Ignore this attribute, it isn't recognizable as a date.
                            }

                        attributeName.equals("max-age", ignoreCase = true) ->
                            try {
                                val parsed = attributeValue.toLong()
                                // Non-positive values expire the cookie immediately.
                                deltaSeconds = if (parsed <= 0L) Long.MIN_VALUE else parsed
                                persistent = true
                            } catch (e: NumberFormatException) {
                                try {
                                    // An integer too large for a long is clamped.
                                    val pattern = Pattern.compile("-?\\d+")
                                    if (!pattern.matcher(attributeValue).matches()) {
                                        throw e
                                    }
                                    // A digits-only value too large for a Long is clamped by sign:
                                    // negative expires at once, positive is as long as possible.
                                    deltaSeconds = if (attributeValue.startsWith("-")) Long.MIN_VALUE else Long.MAX_VALUE
                                    persistent = true
                                } catch (e2: NumberFormatException) {
                                    // Ignore this attribute, it isn't recognizable as delta-seconds.
                                }
                            }

                        attributeName.equals("domain", ignoreCase = true) ->
                            try {
                                // A trailing dot makes the domain unusable. The resulting
                                // IllegalArgumentException is caught below, so only this attribute
                                // is ignored.
                                require(!attributeValue.endsWith("."))
                                // Strip the leading '.' character, if it exists.
                                domain = canonicalizeHost(attributeValue.removePrefix(".")) ?: throw IllegalArgumentException()
                                hostOnly = false
                            } catch (e: IllegalArgumentException) {
                                // Ignore this attribute, we are not able to process it.
                            }

                        attributeName.equals("path", ignoreCase = true) -> path = attributeValue

                        attributeName.equals("secure", ignoreCase = true) -> secureOnly = true

                        attributeName.equals("httponly", ignoreCase = true) -> httpOnly = true
                    }

                    pos = attributePairEnd + 1
                }

                // If 'Max-Age' is present, it is used and 'Expires' is ignored, otherwise 'Expires' is used.
                var cookieExpiresAt = 253402300799999L
                if (deltaSeconds == Long.MIN_VALUE) {
                    cookieExpiresAt = Long.MIN_VALUE
                } else if (deltaSeconds != -1L) {
                    // 9223372036854775 is Long.MAX_VALUE / 1000, the largest number of seconds
                    // that converts to milliseconds without overflow. For Max-Age=3600 at time T,
                    // the expiry is T + 3,600,000.
                    val deltaMilliseconds = if (deltaSeconds <= 9223372036854775L) deltaSeconds * 1000 else Long.MAX_VALUE
                    val candidate = currentTimeMillis + deltaMilliseconds
                    // A sum that overflowed, and so wrapped below currentTimeMillis, or that
                    // passes the cap keeps the cap as the expiry.
                    if (candidate >= currentTimeMillis && candidate <= 253402300799999L) {
                        cookieExpiresAt = candidate
                    }
                } else {
                    cookieExpiresAt = expiresAt
                }

                // The cookie's domain must match the URL's host, and the host must not be an IP address.
                val urlHost = url.host
                val cookieDomain: String
                if (domain == null) {
                    cookieDomain = urlHost
                } else {
                    if (urlHost != domain) {
                        if (!urlHost.endsWith(domain) || urlHost[urlHost.length - domain.length - 1] != '.') {
                            return@parse null // No match.
                        }
                        if (HttpStringUtil.ipAddressRegex.matches(urlHost)) {
                            return@parse null
                        }
                    }
                    cookieDomain = domain
                }

                // The lookup runs only when the cookie domain is broader than the host. A null
                // result drops the cookie.
                if (urlHost.length != cookieDomain.length && PublicSuffixDatabase.g.a(cookieDomain) == null) {
                    return@parse null
                }

                var cookiePath = path
                if (cookiePath == null || !cookiePath.startsWith("/")) {
                    val encodedPath = url.encodedPath()
                    val lastSlash = encodedPath.lastIndexOf('/')
                    // Without a usable Path, the default is the URL path up to its last slash.
                    // "/a/b" gives "/a", and "/a" gives "/".
                    cookiePath = if (lastSlash != 0) encodedPath.substring(0, lastSlash) else "/"
                }

                Cookie(cookieName, cookieValue, cookieExpiresAt, cookieDomain, cookiePath, secureOnly, httpOnly, persistent, hostOnly)
            }
            if (cookie != null) {
                if (cookies == null) cookies = ArrayList()
                cookies.add(cookie)
            }
        }

        return if (cookies != null) {
            Collections.unmodifiableList(cookies)
        } else {
            emptyList()
        }
    }

    /** Parses the date of a cookie's 'Expires' attribute. */
    @JvmStatic
    fun parseCookieDate(length: Int, input: String): Long {
        // indexOfEncodedChar with false skips to the next token character. With true it finds the
        // end of the current token.
        var pos = indexOfEncodedChar(0, length, input, false)

        val matcher = Cookie.TIME_PATTERN.matcher(input)
        var year = -1
        var hour = -1
        var dayOfMonth = -1
        var month = -1
        var minute = -1
        var second = -1
        while (pos < length) {
            val end = indexOfEncodedChar(pos + 1, length, input, true)
            matcher.region(pos, end)

            if (hour == -1 && matcher.usePattern(Cookie.TIME_PATTERN).matches()) {
                hour = matcher.group(1).toInt()
                minute = matcher.group(2).toInt()
                second = matcher.group(3).toInt()
            } else if (dayOfMonth == -1 && matcher.usePattern(Cookie.DAY_OF_MONTH_PATTERN).matches()) {
                dayOfMonth = matcher.group(1).toInt()
            } else if (month == -1 && matcher.usePattern(Cookie.MONTH_PATTERN).matches()) {
                val monthString = matcher.group(1).lowercase(Locale.US)
                // This depends on MONTH_PATTERN's source placing each month name at a 4-character
                // stride so that the first month yields 1, because month - 1 is stored below.
                month = Cookie.MONTH_PATTERN.pattern().indexOf(monthString) / 4
            } else if (year == -1 && matcher.usePattern(Cookie.YEAR_PATTERN).matches()) {
                year = matcher.group(1).toInt()
            }

            pos = indexOfEncodedChar(end + 1, length, input, false)
        }

        // Convert two-digit years into the corresponding four-digit years. This is done before range
        // checks so that 99 becomes 1999, not 2099.
        if (year in 70..99) year += 1900
        // Two-digit years: 70..99 become 1970..1999, and 0..69 become 2000..2069.
        if (year in 0..69) year += 2000
        require(year >= 1601)
        require(month != -1)
        require(dayOfMonth in 1..31)
        require(hour in 0..23)
        require(minute in 0..59)
        require(second in 0..59)

        val calendar = GregorianCalendar(HttpStringUtil.UTC).apply {
            // With lenient off, an impossible date such as day 31 of a 30-day month throws
            // IllegalArgumentException when timeInMillis is read, instead of rolling into the next
            // month.
            isLenient = false
            set(Calendar.YEAR, year)
            set(Calendar.MONTH, month - 1) // Calendar months are computed from 0
            set(Calendar.DAY_OF_MONTH, dayOfMonth)
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, second)
            set(Calendar.MILLISECOND, 0)
        }

        return calendar.timeInMillis
    }

    /**
     * Reads the asset as UTF-8, at most maxSize bytes. Without allowPartial, a longer asset throws
     * AssetReadException. The descriptor is always closed, including when validation fails.
     */
    @JvmStatic
    @Throws(IOException::class, AssetReadException::class)
    fun readAssetAsString(
        assetFileDescriptor: AssetFileDescriptor,
        maxSize: Int,
        allowPartial: Boolean
    ): String {
        try {
            validateAssetFileDescriptor(assetFileDescriptor)

            val length = assetFileDescriptor.length.toInt()
            val actualSize: Int
            if (assetFileDescriptor.length > maxSize) {
                if (!allowPartial) {
                    throw AssetReadException(
                        "AssetFileDescriptor.getLength() should be <= $maxSize"
                    )
                }
                actualSize = maxSize
            } else {
                actualSize = length
            }

            val buffer = ByteArray(actualSize)
            assetFileDescriptor.parcelFileDescriptor.use { parcelFileDescriptor ->
                val inputStream = FileInputStream(parcelFileDescriptor.fileDescriptor)
                var totalRead = 0
                // read may return fewer bytes than asked, so the loop repeats. An early end of
                // stream leaves totalRead short and causes the IOException below.
                while (totalRead < actualSize) {
                    val read = inputStream.read(buffer, totalRead, actualSize - totalRead)
                    if (read < 0) break
                    totalRead += read
                }
                if (totalRead != actualSize) {
                    throw IOException("Couldn't read $actualSize bytes from the AssetFileDescriptor")
                }
            }

            var stringLength = actualSize
            if (allowPartial) {
                // Back track over continuation bytes (0b10xxxxxx) to the start of the last
                // character, and cut the string there.
                stringLength = actualSize - 1
                // (byte and 0x3f.inv()) == -128 tests for the signed-byte form of 0b10xxxxxx. The
                // string ends just before the last byte that is not a continuation byte, so no
                // truncated multi-byte character reaches the decoder.
                while (stringLength >= 0 && (buffer[stringLength].toInt() and 0x3f.inv()) == -128) {
                    stringLength--
                }
            }
            return String(buffer, 0, stringLength, StandardCharsets.UTF_8)
        } finally {
            assetFileDescriptor.close()
        }
    }

    @JvmStatic
    fun reportOnlineRequest(type: Int) {
        // 0 means no request start was recorded. A start later than the current clock reports
        // nothing, which avoids a negative cost.
        if (SearchSourceXylem.requestStartTime == 0L) return
        if (SystemClock.elapsedRealtime() >= SearchSourceXylem.requestStartTime) {
            val cost = SystemClock.elapsedRealtime() - SearchSourceXylem.requestStartTime
            SearchSourceXylem("online_content_request").apply {
                params["type"] = type
                params["request_time"] = cost
            }.report()
        }
    }

    @JvmStatic
    fun reportRequestState(from: Int, state: Int) {
        SearchSourceDepot("tt_request_state").apply {
            params["from"] = from
            params["state"] = state
        }.report()
    }

    @JvmStatic
    fun applyOutlineClip(view: View, shape: Int, radius: Float) {
        // Nothing changes while the view is being dragged. Shapes 1, 2 and 4 get a rounded clip,
        // and any other value removes the clip.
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

    /**
     * Non-string primitives become Boolean, Double when the text contains '.', and Long otherwise.
     */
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

    /**
     * Canonicalizes the given host. IPv6 addresses are parsed and written in their shortest form
     * (IPv4-mapped addresses as IPv4), other hosts are converted to ASCII and lowercased.
     * Returns null if the host is invalid.
     */
    @JvmStatic
    fun canonicalizeHost(host: String): String? {
        if (host.contains(":")) { // Contains a colon: treat it as an IPv6 address.
            val inetAddress: InetAddress? = if (host.startsWith("[") && host.endsWith("]")) {
                parseIpv6Address(1, host.length - 1, host)
            } else {
                parseIpv6Address(0, host.length, host)
            }

            if (inetAddress == null) return null

            val address = inetAddress.address

            // Only a full 16-byte result is printed in IPv6 form. An IPv4-mapped address comes
            // back as 4 bytes and is handled below.
            if (address.size == 16) {
                // Find the longest run of at least two zero groups to replace with "::".
                var longestRunOffset = -1
                var longestRunLength = 0
                var i = 0
                while (i < address.size) {
                    val currentRunOffset = i
                    while (i < 16 && address[i].toInt() == 0 && address[i + 1].toInt() == 0) {
                        i += 2
                    }
                    val currentRunLength = i - currentRunOffset
                    // A run must cover at least two groups (4 bytes) to be compressed. The strict
                    // '>' keeps the first of several equally long runs. For 1:0:0:2:0:0:0:3, the
                    // three zero groups after 2 become "::", giving 1:0:0:2::3.
                    if (currentRunLength > longestRunLength && currentRunLength >= 4) {
                        longestRunOffset = currentRunOffset
                        longestRunLength = currentRunLength
                    }
                    i += 2
                }

                val result = Buffer2()
                i = 0
                while (i < address.size) {
                    if (i == longestRunOffset) {
                        result.writeByte(':'.code)
                        i += longestRunLength
                        // A run that reaches the end needs a second colon, as in "1::". A leading
                        // run gets its second colon from the next group's separator, as in "::1".
                        if (i == 16) result.writeByte(':'.code)
                    } else {
                        if (i > 0) result.writeByte(':'.code)
                        val group = (address[i].toInt() and 0xff) shl 8 or (address[i + 1].toInt() and 0xff)
                        result.writeHexadecimalUnsignedLong(group.toLong())
                        i += 2
                    }
                }
                return result.readUtf8()
            }

            if (address.size != 4) {
                throw AssertionError("Invalid IPv6 address: '$host'")
            }
            return inetAddress.hostAddress // An IPv4-mapped IPv6 address.
        }

        var canonical: String? = null
        // IDN.toASCII throws IllegalArgumentException for hosts it cannot convert. That case
        // leaves canonical null and returns null.
        try {
            val result = IDN.toASCII(host).lowercase(Locale.US)
            if (result.isEmpty()) return null

            // Reject control characters, non-ASCII characters and characters that are not
            // allowed in a host.
            for (c in result) {
                if (c <= '\u001F' || c >= '\u007F' || " #%/:?@[\\]".indexOf(c) != -1) {
                    return null
                }
            }
            canonical = result
        } catch (e: IllegalArgumentException) {
        }
        return canonical
    }

    @JvmStatic
    fun toJsonArray(list: List<Any?>): JsonArray {
        return list.map { it.erasureToJsonElement() }.let { JsonArray(it) }
    }

    /**
     * Map keys are assumed to be Strings. Any value type not listed throws
     * IllegalArgumentException.
     */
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
