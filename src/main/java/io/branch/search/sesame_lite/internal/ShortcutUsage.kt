/*
 * Holds an ObjectBox record of usage counts and timestamp histories for each shortcut, with
 * exactly one row per idHash. Both timestamp arrays are stored through TimesConverter, which packs
 * a LongArray into bytes on save and unpacks them on load. trimTimes prunes both histories against
 * one cutoff.
 */
package io.branch.search.sesame_lite.internal

import androidx.annotation.RestrictTo
import io.objectbox.annotation.Convert
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.annotation.Unique
import io.objectbox.converter.PropertyConverter
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RestrictTo
@Entity
internal data class ShortcutUsage(
    @Id var rowId: Long = 0,
    @Unique var idHash: String = "",
    var viewedCount: Long = 0,
    var maxUsageTime: Long = -1,
    var maxSearchTime: Long = -1,
    @Convert(converter = TimesConverter::class, dbType = ByteArray::class)
    var usageStatsTimes: LongArray = LongArray(0),
    @Convert(converter = TimesConverter::class, dbType = ByteArray::class)
    var searchOpenTimes: LongArray = LongArray(0)
) {
    /**
     * Drops the search and usage times older than cutoff.
     */
    fun trimTimes(cutoff: Long) {
        // Times equal to the cutoff are kept and the order is preserved; cutoff 100 turns [90,
        // 100, 150] into [100, 150].
        searchOpenTimes = searchOpenTimes.filter { it >= cutoff }.toLongArray()
        usageStatsTimes = usageStatsTimes.filter { it >= cutoff }.toLongArray()
    }

    // Stores long arrays as raw bytes in native byte order.
    class TimesConverter : PropertyConverter<LongArray, ByteArray> {

        override fun convertToDatabaseValue(ls: LongArray?): ByteArray {
            // Null and empty arrays both become an empty byte array, so an empty byte array is
            // what gets stored.
            if (ls == null || ls.isEmpty()) {
                return ByteArray(0)
            }

            // Each long takes eight bytes, so three times give 24 bytes, written through the long
            // view into the returned backing array.
            return ByteBuffer.allocate(ls.size * 8)
                .order(ByteOrder.nativeOrder())
                .also { it.asLongBuffer().put(ls) }
                .array()
        }

        override fun convertToEntityProperty(bs: ByteArray?): LongArray {
            if (bs == null || bs.isEmpty()) {
                return LongArray(0)
            }

            return ByteBuffer.wrap(bs)
                .order(ByteOrder.nativeOrder())
                .asLongBuffer()
                .let {
                    // The capacity is the byte length divided by eight, so trailing bytes short of
                    // a full long are dropped.
                    LongArray(it.capacity()).apply { it.get(this) }
                }
        }
    }
}
