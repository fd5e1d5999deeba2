/*
 * Converts between org.json trees and Kotlin maps and lists in both directions, recursing into
 * nested objects and arrays. Reading widens Int to Long and Float to Double, and turns
 * JSONObject.NULL into null. Writing narrows Longs that fit back to Int and turns null into
 * JSONObject.NULL. optJsonObjectList and optLongOrNull are lookups that return an empty list or
 * null instead of throwing for a missing key.
 */
@file:JvmName("JsonUtilsKt")

package io.branch.search.internal.util

import io.branch.search.internal.AnalyticsUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal fun JSONObject.optJsonObjectList(key: String): List<JSONObject> {
    // A missing key or a non-array value yields an empty list. An element that is not an object
    // still makes getJSONObject throw.
    return this.optJSONArray(key)?.let { array ->
        (0 until array.length()).map { index -> array.getJSONObject(index) }
    } ?: emptyList()
}

@Suppress("TYPE_INFERENCE_ONLY_INPUT_TYPES_WARNING")
internal fun JSONObject.toMap(): Map<String, Any?> {
    val map = mutableMapOf<String, Any?>()
    val keysIterator: Iterator<String> = keys()
    while (keysIterator.hasNext()) {
        val key = keysIterator.next()
        var value = get(key)
        if (value is JSONObject) {
            value = value.toMap()
        } else if (value is JSONArray) {
            value = value.toList()
        } else if (value is Int) {
            value = value.toLong()
        } else if (value is Float) {
            value = value.toDouble()
        } else if (value == JSONObject.NULL) {
            value = null
        }
        map[key] = value
    }
    return map
}

@Suppress("TYPE_INFERENCE_ONLY_INPUT_TYPES_WARNING")
internal fun JSONArray.toList(): List<Any?> {
    val list = mutableListOf<Any?>()
    for (i: Int in (0 until length())) {
        var value = get(i)
        if (value is JSONObject) {
            value = value.toMap()
        } else if (value is JSONArray) {
            value = value.toList()
        } else if (value is Int) {
            value = value.toLong()
        } else if (value is Float) {
            value = value.toDouble()
        } else if (value == JSONObject.NULL) {
            value = null
        }
        list.add(value)
    }
    return list
}

/**
 * Converts a map to a [JSONObject]
 *
 * @param validate when true, we attempt to validate or else we drop
 */
@Suppress("TYPE_INFERENCE_ONLY_INPUT_TYPES_WARNING", "UNCHECKED_CAST")
internal fun Map<*, *>.toJsonObject(validate: Boolean = false): JSONObject {
    val json = JSONObject()
    for (entry in entries) {
        val key = entry.key
        var value = entry.value
        when (value) {
            is Map<*, *> -> value = value.toJsonObject()
            is List<*> -> {
                // An empty list is dropped entirely instead of being written as an empty array.
                if (value.isEmpty()) continue
                value = value.toJsonArray()
            }
            is String -> if (validate && value.isEmpty()) continue
            is Long -> value = normalizeLong(value)
        }
        // Nested maps above are always converted with validate false, whatever this call's flag
        // is. Without validation, null is stored as JSONObject.NULL so the key still appears.
        if (validate) {
            AnalyticsUtils.putValidatedValue("toJSONObject", json, key.toString(), value)
        } else {
            json.put(key.toString(), value ?: JSONObject.NULL)
        }
    }
    return json
}

/**
 * Converts a list to a [JSONArray]
 */
internal fun List<*>.toJsonArray(): JSONArray {
    val array = JSONArray()
    for (o in this) {
        when (o) {
            is Map<*, *> -> array.put(o.toJsonObject())
            is List<*> -> array.put(o.toJsonArray())
            null -> array.put(JSONObject.NULL)
            is Long -> array.put(normalizeLong(o))
            else -> array.put(o)
        }
    }
    return array
}

/**
 * Turns longs into integers if possible
 */
internal fun normalizeLong(l: Long) = when {
    (l > Int.MAX_VALUE) -> l
    (l < Int.MIN_VALUE) -> l
    else -> l.toInt()
}

/**
 * Safe get long from JSON object
 *
 * @param key the key to look up
 * @return the long value, or null if it is missing or not a number
 */
internal fun JSONObject.optLongOrNull(key: String): Long? {
    // A missing key, or a value that getLong cannot read as a number, throws JSONException, which
    // is returned here as null.
    return try {
        this.getLong(key)
    } catch (e: JSONException) {
        null
    }
}
