/*
 * Writes a Uri as a JSON string primitive for UriDeserializer to read back; a null Uri is written
 * as an empty string.
 */
package com.mi.appfinder.ui.globalsearch.aisearch.answers.database

import android.net.Uri

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

class UriSerializer : JsonSerializer<Uri> {
    override fun serialize(src: Uri?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        return JsonPrimitive(src?.toString() ?: "")
    }
}
