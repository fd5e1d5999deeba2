/*
 * Gson deserializer that turns a JSON string into an android Uri, logging and returning Uri.EMPTY
 * when parsing raises URISyntaxException.
 */
package com.mi.ai.search.business.answers.database

import android.net.Uri
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.net.URISyntaxException
import app.ui.util.UiUtils

class UriDeserializer : JsonDeserializer<Any> {

    override fun deserialize(json: JsonElement?, type: Type?, context: JsonDeserializationContext?): Any {
        return try {
            // A null element throws NullPointerException here, and only URISyntaxException is
            // caught below.
            Uri.parse(json!!.asString)
        } catch (e: URISyntaxException) {
            e.printStackTrace()
            UiUtils.logError("UriDeserializer", "deserialize: ${e.message}")
            Uri.EMPTY
        }
    }
}
