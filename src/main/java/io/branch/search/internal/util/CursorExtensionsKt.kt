package io.branch.search.internal.util

import android.database.Cursor

/**
 * Returns the column index by name or throws [IllegalStateException] for non-existent columns.
 */
internal fun Cursor.checkColumnIndex(column: String): Int {
    // getColumnIndex returns -1 for a column the cursor lacks.
    val i = getColumnIndex(column)
    check(i != -1) { "Unknown column '$column'" }
    return i
}

/**
 * Returns the `bytes` value of the column named [column] in the current cursor row.
 */
internal fun Cursor.getBlobByColumn(column: String): ByteArray {
    // An unknown column throws IllegalStateException rather than reading index -1.
    return getBlob(checkColumnIndex(column))
}

/**
 * Returns the `bool` value of the column at index [i] given its possibly-null nature. If it's
 * null, null will be returned too.
 */
internal fun Cursor.getBooleanOrNull(i: Int): Boolean? {
    // The ByName variants pass -1 for unknown columns, which becomes null instead of an exception.
    if (i == -1) return null
    return when (getType(i)) {
        // Any integer other than 1, including 2 or -1, is false; NULL, text and float values give
        // null.
        Cursor.FIELD_TYPE_INTEGER -> getInt(i) == 1
        else -> null
    }
}

/**
 * Returns the `long` value of the column at the given int [i] index given its possibly-null nature.
 * If it's null, null will be returned too.
 */
internal fun Cursor.getLongOrNull(i: Int): Long? {
    if (i == -1) return null
    return when (getType(i)) {
        // A FLOAT column gives null rather than a truncated value.
        Cursor.FIELD_TYPE_INTEGER -> getLong(i)
        else -> null
    }
}

/**
 * Returns the `double` value of the column named [column] in the current cursor row.
 */
internal fun Cursor.getDoubleByColumn(column: String): Double {
    return getDouble(checkColumnIndex(column))
}

/**
 * Returns the `float` value of the column named [column] in the current cursor row.
 */
internal fun Cursor.getFloatByColumn(column: String): Float {
    return getFloat(checkColumnIndex(column))
}

/**
 * Returns the `int` value of the column named [column] in the current cursor row.
 */
internal fun Cursor.getIntByColumn(column: String): Int {
    return getInt(checkColumnIndex(column))
}

/**
 * Returns the `long` value of the column named [column] in the current cursor row.
 */
internal fun Cursor.getLongByColumn(column: String): Long {
    return getLong(checkColumnIndex(column))
}

/**
 * Returns the `String` value of the column named [column] in the current cursor row.
 */
internal fun Cursor.getStringByColumn(column: String): String {
    return getString(checkColumnIndex(column))
}

/**
 * Returns the `int` value of the column at the given int [i] index given its possibly-null nature.
 * If it's null, null will be returned too.
 */
internal fun Cursor.getIntOrNull(i: Int): Int? {
    if (i == -1) return null
    return when (getType(i)) {
        Cursor.FIELD_TYPE_INTEGER -> getInt(i)
        else -> null
    }
}

/**
 * Returns the `String` value of the column at the given int [i] index given its possibly-null nature.
 * If it's null, null will be returned too.
 */
internal fun Cursor.getStringOrNull(i: Int): String? {
    if (i == -1) return null
    return when (getType(i)) {
        // Only text columns count; an integer column gives null, not its digits.
        Cursor.FIELD_TYPE_STRING -> getString(i)
        else -> null
    }
}

/**
 * Returns the `int` value of the column named [columnName] in the current cursor row, or null if the
 * data type is not a number.
 */
internal fun Cursor.getIntOrNullByName(columnName: String): Int? = getIntOrNull(getColumnIndex(columnName))

/**
 * Returns the `String` value of the column named [columnName] in the current cursor row, or null if the
 * data type is not a String.
 */
internal fun Cursor.getStringOrNullByName(columnName: String): String? = getStringOrNull(getColumnIndex(columnName))

/**
 * Returns the `long` value of the column named [columnName] in the current cursor row, or null if the
 * data type is not a [Long].
 */
internal fun Cursor.getLongOrNullByName(columnName: String): Long? = getLongOrNull(getColumnIndex(columnName))

/**
 * Returns the `bool` value of the column named [columnName] in the current cursor row, or null if the
 * data type is not an integer (booleans are stored as integers in sqlite).
 */
internal fun Cursor.getBooleanOrNullByName(columnName: String): Boolean? = getBooleanOrNull(getColumnIndex(columnName))
