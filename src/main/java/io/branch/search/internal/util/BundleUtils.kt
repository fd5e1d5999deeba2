/*
 * Copies a string-keyed map into an Android Bundle. Scalar values are stored directly. JSON
 * objects become child bundles through recursion, and JSON arrays become typed primitive or string
 * arrays.
 */
package io.branch.search.internal.util

import android.os.Bundle
import org.json.JSONArray
import org.json.JSONObject

internal object BundleUtils {
    /**
     * Converts data maps to bundles.
     *
     * @param extras The input data to convert
     * @param bundle The bundle the values are put into
     * @return A bundle representing the keys and values found in a map
     */
    @JvmStatic
    fun toBundle(extras: Map<String, Any?>, bundle: Bundle = Bundle()): Bundle = bundle.apply {
        for (key in extras.keys) {
            // Any value type not matched below, including Long and null, is skipped silently, so
            // its key is absent from the resulting bundle.
            when (val value = extras[key]) {
                is String -> putString(key, value)
                is Int -> putInt(key, value)
                is Double -> putDouble(key, value)
                is Float -> putFloat(key, value)
                is Boolean -> putBoolean(key, value)
                is JSONObject -> {
                    val map = buildMap<String, Any?> {
                        for (innerKey in value.keys()) {
                            put(innerKey, value.get(innerKey))
                        }
                    }
                    // The recursive call gets a fresh default Bundle, so objects nested at any
                    // depth become bundles nested the same way.
                    putBundle(key, toBundle(map.filterValues { it != null }))
                }
                is JSONArray -> {
                    val list = buildList {
                        for (i in 0 until value.length()) {
                            add(value.get(i))
                        }
                    }
                    when {
                        // An array is stored only when every element has one supported type; for
                        // [1, "a"] no branch matches and the key is left out. An empty array
                        // passes this first check and is stored as an empty string array.
                        list.all { it is String } -> {
                            val s = list.map { it as String }.toTypedArray()
                            putStringArray(key, s)
                        }
                        list.all { it is Int } -> {
                            val s = list.map { it as Int }.toIntArray()
                            putIntArray(key, s)
                        }
                        list.all { it is Double } -> {
                            val s = list.map { it as Double }.toDoubleArray()
                            putDoubleArray(key, s)
                        }
                        list.all { it is Float } -> {
                            val s = list.map { it as Float }.toFloatArray()
                            putFloatArray(key, s)
                        }
                    }
                }
            }
        }
    }
}
