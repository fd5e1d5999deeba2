/*
 * Turns a JSON string back into a Uri, the reverse of UriSerializer. If parsing throws
 * URISyntaxException, the error is logged and Uri.EMPTY is returned instead. A null element fails
 * at the non-null assertion before any parsing happens.
 */
package com.mi.appfinder.ui.globalsearch.aisearch.answers.database

import logging.Logger

import android.net.Uri

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type
import java.net.URISyntaxException

class UriDeserializer : JsonDeserializer<Uri> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Uri {
        val str = json!!.asString
        val uri = try {
            Uri.parse(str)
        }catch (e: URISyntaxException){
            e.printStackTrace()
            Logger.log("UriDeserializer", "deserialize: " + e.message)
            Uri.EMPTY
        }
        return uri
    }
}
