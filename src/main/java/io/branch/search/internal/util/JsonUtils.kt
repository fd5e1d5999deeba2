@file:JvmName("JsonUtils")

package io.branch.search.internal.util

import org.json.JSONArray

/** The JSON helpers of JsonUtilsKt under the name the raw SQLite manager calls them by. */
fun toJsonArray(list: List<*>): JSONArray = list.toJsonArray()
