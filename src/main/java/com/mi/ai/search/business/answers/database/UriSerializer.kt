/*
 * Gson serializer that writes an android Uri as a JSON string primitive holding its toString form.
 */
package com.mi.ai.search.business.answers.database

import android.net.Uri
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class UriSerializer : JsonSerializer<Any> {

    override fun serialize(src: Any?, type: Type?, context: JsonSerializationContext?): JsonElement {
        // A null source becomes an empty string.
        return JsonPrimitive((src as Uri?)?.toString() ?: "")
    }
}
