package jsonutil

import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull

object JsonValues {
    /** The primitive's value as String, Long, Double or Boolean; null for JSON null. */
    fun primitiveValue(element: JsonPrimitive): Any? = when {
        element.isString -> element.content
        element.content == "null" -> null
        else -> element.booleanOrNull ?: element.longOrNull ?: element.doubleOrNull ?: element.content
    }
}
