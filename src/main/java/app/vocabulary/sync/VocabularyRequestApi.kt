/*
 * Receives the vocabulary sync response and keeps the local vocabulary database in step with it,
 * one vocabulary type at a time. buildRequestBody produces the per-type md5 array for the request.
 * onResponse decrypts and parses the reply. For each vocabulary it either downloads a full
 * protobuf file, which replaces every row of that type, or applies an add/remove patch through
 * applyIncrement. After either path it records the new md5 under "vocabulary_md5_" plus the type
 * in SearchPrefs. Widget dictionaries take a separate JSON path and are stored as type "widget".
 */
package app.vocabulary.sync

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import network.RetrofitHelper
import app.search.config2.SearchPrefs
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mi.appfinder.strategy.local.recall.vocabulay.db.VocabulayDbManager
import com.mi.appfinder.strategy.local.recall.vocabulay.db.bean.VocabularyBean
import com.mi.appfinder.ui.globalsearch.vocabulary.VocabularyIncrement
import com.mi.appfinder.ui.globalsearch.vocabulary.VocabularyResult
import com.mi.appfinder.ui.globalsearch.vocabulary.Word
import com.mi.appfinder.ui.globalsearch.vocabulary.bean.WidgetDictionary
import com.mi.appfinder.ui.globalsearch.vocabulary.proto.Vocabulary
import com.mi.appfinder.ui.globalsearch.vocabulary.proto.VocabularyEntry
import json.ConfigStringUtil
import logging.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.io.InputStream

/**
 * Acts as an OkHttp Callback; a failed call is only logged, and nothing is retried or stored.
 */
class VocabularyRequestApi : Callback {
    override fun onFailure(call: Call, e: IOException) {
        Logger.error(TAG, e)
    }

    override fun onResponse(call: Call, response: Response) {
        Logger.info(TAG, "queryChannels success, response code: " + response.code)

        // The whole body is read as UTF-8.
        val responseBody: String? = response.body?.string()
        if (responseBody.isNullOrEmpty()) {
            return
        }
        // The processing below runs only if the decrypted text is non-empty.
        var body: String? = RetrofitHelper.decryptResponse(responseBody, false)

        if (!body.isNullOrEmpty()) {
            Logger.info(TAG, "queryChannels success, response body: $body")
            // An exception from parsing or from any database call jumps to the catch below, so the
            // vocabularies after the failing one in the list are not processed.
            try {
                val result: VocabularyResult? =
                    ConfigStringUtil.fromJson(VocabularyResult::class.java, body)
                if (result != null) {
                    Logger.info(TAG, "queryChannels success, result: " + result.list?.size)

                    val list: List<com.mi.appfinder.ui.globalsearch.vocabulary.Vocabulary>? =
                        if (result.list.isNullOrEmpty()) null else result.list
                    if (!list.isNullOrEmpty()) {
                        for (vocabulary in list) {
                            // A missing type becomes "", so its rows get an empty type and its md5
                            // key is just "vocabulary_md5_".
                            val type = vocabulary.type ?: ""
                            // A download URL wins over a patch: if both are present, only the full
                            // download is applied.
                            if (!vocabulary.downloadUrl.isNullOrEmpty()) {
                                downloadVocabularyFile(
                                    type,
                                    vocabulary.downloadUrl!!,
                                    vocabulary.md5 ?: ""
                                )
                            } else if (!vocabulary.patch.isNullOrEmpty()) {
                                val incr: VocabularyIncrement? =
                                    ConfigStringUtil.fromJson(
                                        VocabularyIncrement::class.java,
                                        vocabulary.patch
                                    )
                                if (incr != null) {
                                    applyIncrement(type, "add", incr.add)
                                    applyIncrement(type, "remove", incr.remove)
                                    // The md5 is saved only when the patch parses, and only after
                                    // both adds and removes have been applied.
                                    SearchPrefs.getPrefs().putString(
                                        "vocabulary_md5_" + type,
                                        vocabulary.md5 ?: ""
                                    )
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.error(TAG, e)
            }
        }
    }

    companion object {
        private const val TAG = "VocabularyRequestApi"

        /**
         * Always returns three entries in the fixed order common, category, toggle, with a null or
         * empty md5 sent as "none"; e.g. (null, "ab", "") gives md5 values "none", "ab", "none".
         */
        @Throws(JSONException::class)
        fun buildRequestBody(common: String?, category: String?, toggle: String?): JSONArray {
            val vocabularies = JSONArray()

            val commonJson = JSONObject()
            commonJson.put("md5", if (common.isNullOrEmpty()) "none" else common)
            commonJson.put("type", "common")

            vocabularies.put(commonJson)

            val categoryJson = JSONObject()
            categoryJson.put("md5", if (category.isNullOrEmpty()) "none" else category)
            categoryJson.put("type", "category")

            vocabularies.put(categoryJson)

            val toggleJson = JSONObject()
            toggleJson.put("md5", if (toggle.isNullOrEmpty()) "none" else toggle)
            toggleJson.put("type", "toggle")

            vocabularies.put(toggleJson)

            return vocabularies
        }

        /**
         * Converts each word into a priority-0 bean whose rewritten words are comma-joined. For
         * example, "wifi" with ["wlan", "wireless"] is stored as "wlan,wireless". The beans are
         * inserted when action is exactly "add"; any other action deletes them. A null or empty
         * list touches nothing.
         */
        fun applyIncrement(type: String, action: String, list: MutableList<Word>?) {
            if (list.isNullOrEmpty()) {
                return
            }
            val beanList: MutableList<VocabularyBean> = ArrayList<VocabularyBean>()

            for (word in list) {
                val originWord = word.original_word ?: ""
                // An empty rewritten list joins to an empty string.
                val rewrittenWord = word.rewritten_words.joinToString(",")

                val bean = VocabularyBean()
                bean.type = type
                bean.originWord = originWord
                bean.rewrittenWord = rewrittenWord
                bean.priority = 0
                beanList.add(bean)
            }

            if (action == "add") {
                VocabulayDbManager.insertVocabulary(beanList)
            } else {
                VocabulayDbManager.deleteItems(beanList)
            }
        }

        /**
         * Uses execute(), so the calling thread blocks until the whole file is downloaded and
         * stored.
         */
        fun downloadVocabularyFile(type: String, url: String, md5: String) {
            try {
                val request = Request.Builder().url(url).build()
                val client = RetrofitHelper.createClient()
                val response = client.newCall(request).execute()
                response.use {
                    // A non-2xx status throws. use() closes the response, and the outer catch logs
                    // the error, leaving the rows and the saved md5 unchanged.
                    if (!response.isSuccessful) {
                        throw IOException("下载失败: " + response.code)
                    }

                    try {
                        Logger.info(TAG, "downloadVocabularyFile success, response code: " + response.code)

                        val body = response.body
                        if (body == null) {
                            return@use
                        }

                        val inputStream: InputStream? = body.byteStream()
                        if (inputStream == null) {
                            return@use
                        }

                        // The whole stream is parsed before the database is touched. A parse
                        // failure is logged by the catch below and keeps the existing rows of this
                        // type.
                        inputStream.use { inputStream ->
                            val vocabulary: Vocabulary? = Vocabulary.parseFrom(inputStream)
                            val beanList = ArrayList<VocabularyBean>()
                            if (vocabulary?.entriesList != null) {
                                for (entry in vocabulary.entriesList) {
                                    // Entries lacking an original word or any rewritten word are
                                    // skipped rather than stored.
                                    if (entry != null && !entry.originalWord.isNullOrEmpty() && entry.rewrittenWordsList != null && !entry.rewrittenWordsList.isEmpty()) {
                                        beanList.add(createVocabularyBean(type, entry))
                                    }
                                }
                            }
                            Logger.info(
                                TAG,
                                "downloadVocabularyFile success, response body: " + vocabulary?.entriesList?.size
                            )

                            // The type is cleared first, so the download fully replaces its rows.
                            // A list that filters down to empty still wipes the type.
                            val db = VocabulayDbManager
                            db.clearDB(type)
                            db.insertVocabulary(beanList)
                            // An empty md5, including the "" that onResponse passes for a missing
                            // md5, keeps whatever value was saved before.
                            if (!md5.isNullOrEmpty()) {
                                SearchPrefs
                                    .getPrefs().putString("vocabulary_md5_" + type, md5)
                            }
                        }
                    } catch (e: Exception) {
                        Logger.error(TAG, e)
                    }
                }
            } catch (e: Throwable) {
                Logger.error(TAG, e)
            }
        }

        /**
         * Builds the same bean shape as applyIncrement: priority 0 and comma-joined rewritten
         * words.
         */
        private fun createVocabularyBean(
            type: String,
            entry: VocabularyEntry
        ): VocabularyBean {
            val originWord: String = entry.originalWord
            val rewrittenWord: String = entry.rewrittenWordsList.joinToString(",")
            val bean: VocabularyBean = VocabularyBean()
            bean.type = type
            bean.originWord = originWord
            bean.rewrittenWord = rewrittenWord
            bean.priority = 0
            return bean
        }

        /**
         * Parses a JSON array of widget dictionaries with Gson and stores each one as a "widget"
         * row. The widget name is the origin word, its words are comma-joined, and the priority is
         * the entry's position, so the third entry gets priority 2.
         */
        fun loadWidgetVocabulary(json: String) {
            try {
                val type = object : TypeToken<MutableList<WidgetDictionary?>?>() {}.type
                val list: MutableList<WidgetDictionary> =
                    Gson().fromJson(json, type)
                val beanList = ArrayList<VocabularyBean>()
                for (i in list.indices) {
                    val entry: WidgetDictionary = list.get(i)
                    // A missing widget name is stored as an empty origin word.
                    val widget: String = entry.widget ?: ""
                    val rewrittenWord: String = entry.words.joinToString(",")
                    val bean: VocabularyBean = VocabularyBean()
                    bean.type = "widget"
                    bean.originWord = widget
                    bean.rewrittenWord = rewrittenWord
                    bean.priority = i
                    beanList.add(bean)
                    VocabulayDbManager.insertVocabulary(beanList)
                }
            } catch (e: Throwable) {
                // a dictionary that fails to parse or store is ignored
            }
        }
    }
}
