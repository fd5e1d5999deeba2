package io.branch.search.internal.multiprocess

import android.content.ContentValues
import android.os.Parcelable
import kotlin.reflect.KClass

/**
 * Converts a [Parcelable] type to a [ContentValues] type and back.
 *
 * The converted instance is stored as bytes in a single "key" column.
 */
internal class ParcelableContentMapper<T : Parcelable>(private val klass: KClass<T>) {
    fun toContentValues(value: T): ContentValues {
        return ContentValues().apply {
            // The column name must match the "key" that fromContentValues reads.
            put("key", value.asBytes)
        }
    }

    /**
     * Returns null when values is null or holds no byte array under "key".
     */
    fun fromContentValues(values: ContentValues?): T? {
        val array = values?.getAsByteArray("key")
        @Suppress("UNCHECKED_CAST")
        return array?.let { it.toParcelable(klass) as T }
    }

    companion object
}
