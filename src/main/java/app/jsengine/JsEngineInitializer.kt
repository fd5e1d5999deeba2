/*
 * Prepares the JS sorting setup at startup, then starts the engine. It first refreshes the sort
 * script file when the server MD5 and the recorded local MD5 differ. It then picks HERMES or
 * JETPACK from the stored engine config and makes sure the HERMES native library is present,
 * downloading it if needed. Every doubt or error along the way settles on JETPACK. Only after the
 * engine type is fixed does it call JsEngineViewModel.initEngine, record the chosen type and fire
 * the score request APIs.
 */
package app.jsengine

import android.text.TextUtils
import app.cache2.EngineType
import logging.Logger
import app.search.config2.SearchPrefs
import app.cache.base.SearchSourceVale
import app.json.PreferencesHolder
import app.dispatch2.AppUtils
import network.RetrofitHelper
import okhttp3.Request
import app.search.util.CommonUtils
import app.so.SoDownloadCoroutine
import app.finder.startup.AppContext
import json.ConfigStringUtil
import com.mi.appfinder.jsengine.so.SoBean
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.SearchItemDbManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ads_mobile_sdk.MessageBuilders
import java.io.File
import java.io.FileOutputStream
import java.security.DigestInputStream
import java.security.MessageDigest

class JsEngineInitializer(
    private val viewModel: JsEngineViewModel
) {
    suspend fun initialize() {
        val context = viewModel.app
        val searchPrefs = SearchPrefs.getPrefs()
        val p = searchPrefs.sharedPreferences
        val serverMd5 = p.getString("sortScriptMd5", "")
        val localMd5 = p.getString("sortScriptMd5_local", "")
        // Both values missing gives "" == "", so no download is tried until a server MD5 is
        // stored.
        if (serverMd5 != localMd5) {
            val sortScriptUrl = p.getString("sortScriptUrl", "")
            // Only URLs starting with "http" are fetched; any other non-empty value is skipped
            // without a log.
            if (!TextUtils.isEmpty(sortScriptUrl) && sortScriptUrl!!.startsWith("http")) {
                Logger.i("JSDownLoader", "download sort js file from $sortScriptUrl")
                val request = Request.Builder().url(sortScriptUrl).build()
                try {
                    RetrofitHelper.createClient().newCall(request).execute().use { response ->
                        if (!response.isSuccessful) {
                            Logger.i("JSDownLoader", "download sort js file failed, response code is ${response.code}")
                        } else {
                            response.body?.byteStream()?.use { inputStream ->
                                val sortScriptFile = File(AppContext.application.filesDir, "search_sort.js")
                                if (!sortScriptFile.exists()) {
                                    sortScriptFile.createNewFile()
                                }
                                Logger.i("JSDownLoader", "download sort js file to ${sortScriptFile.absolutePath}")
                                // Bytes go to a separate temp file and replace the real script
                                // only after the checks pass, so a bad download never overwrites
                                // the working script.
                                val tempFile = File(AppContext.application.filesDir, "search_sort.js.tmp")
                                val digest = MessageDigest.getInstance("MD5")
                                // The DigestInputStream feeds each byte through the MD5 digest
                                // while copying, so the hash is ready once the copy returns its
                                // byte count.
                                val length = FileOutputStream(tempFile).use fos@{ fos ->
                                    AppUtils.copyStream(DigestInputStream(inputStream, digest), fos)
                                }
                                if (length > 0) {
                                    // Recording the server MD5 as the local one makes the next
                                    // call skip the download; on any failure the local value stays
                                    // unchanged, so the download is retried next time.
                                    if (md5Matches(digest.digest(), serverMd5) && tempFile.renameTo(sortScriptFile)) {
                                        searchPrefs.putString("sortScriptMd5_local", serverMd5)
                                    } else {
                                        Logger.i("JSDownLoader", "download sort js file failed, md5 does not match")
                                        tempFile.delete()
                                    }
                                } else {
                                    Logger.i("JSDownLoader", "download sort js file failed, length is 0")
                                    tempFile.delete()
                                }
                            }
                        }
                    }
                } catch (throwable: Throwable) {
                    // Network and file errors are logged here and do not stop initialization;
                    // engine setup below still runs.
                    MessageBuilders.logError("download sort js file failed, error: ", throwable.message, "JSDownLoader")
                }
            }
        } else {
            Logger.i("JSDownLoader", "sort js file is up to date, server md5: $serverMd5, local md5: $localMd5")
        }
        SearchItemDbManager.initDB(context)
        try {
            val json = p.getString("js_engine_config", "")
            val gson = ConfigStringUtil.gson
            // A null gson yields a null config, which ends in JETPACK below.
            val config: SoBean? = if (gson != null) {
                try {
                    gson.fromJson(json, SoBean::class.java)
                } catch (e: Exception) {
                    if (CommonUtils.isDebug()) {
                        e.printStackTrace()
                    }
                    // Rethrowing sends malformed JSON to the outer catch, which selects JETPACK.
                    throw e
                }
            } else {
                null
            }
            // HERMES is chosen only for an exact, case-sensitive "HERMES" type, which also means
            // config is non-null in the branch below.
            viewModel.engineType = if (TextUtils.equals("HERMES", config?.type)) {
                EngineType.HERMES
            } else {
                EngineType.JETPACK
            }
            if (viewModel.engineType == EngineType.HERMES) {
                // PreferencesHolder's preferences may still be null here, since initEngine sets
                // them later; null is read as 0.
                val hermesInitFail = PreferencesHolder.sharedPreferences?.getLong("hermesInitFail", 0L) ?: 0L
                // The URL and library checks run only while the stored count is at most 3.
                if (hermesInitFail <= 3) {
                    val oldUrl = p.getString("js_engine_url", "")
                    // Picks the URL for the device ABI; for example, a device whose first ABI is
                    // arm64-v8a uses v8a.
                    val newUrl = if (viewModel.isArm64) config!!.v8a else config!!.v7a
                    // The same URL as last time means the library was already downloaded, so only
                    // the files on disk are checked.
                    if (oldUrl == newUrl) {
                        // Already downloaded; fall back to JetPack if the library files are gone
                        val soDir = File(context.filesDir, "jni")
                        if (!(soDir.exists() && soDir.listFiles()?.isNotEmpty() == true)) {
                            viewModel.engineType = EngineType.JETPACK
                        }
                    } else {
                        // Downloads "hermes.7z" on the IO dispatcher and suspends until it reports
                        // success.
                        val success = withContext(Dispatchers.IO, SoDownloadCoroutine(context, "hermes.7z", newUrl, null) as suspend CoroutineScope.() -> Boolean)
                        if (success) {
                            // Storing the new URL only on success makes a failed download repeat
                            // on the next call.
                            searchPrefs.putString("js_engine_url", newUrl)
                        } else {
                            viewModel.engineType = EngineType.JETPACK
                        }
                    }
                }
            }
        } catch (throwable: Throwable) {
            // Any error in config parsing, counter reading or download falls back to JETPACK.
            viewModel.engineType = EngineType.JETPACK
        }
        JsEngineViewModel.initEngine(viewModel)
        Logger.i(viewModel.tag, "init: init success, engine type: ${viewModel.engineType}")
        // The stored type kind and the reported source value both reflect the engine actually
        // started, after any fallback.
        searchPrefs.putString("js_engine_type", viewModel.engineType.kind)

        SearchSourceVale("js_sort_engin").apply { putParam("type", viewModel.engineType.kind) }.updateOnMainThread()

        // The request APIs run only after initEngine has returned.
        viewModel.requestApis.forEach {
            it.requestApi()
        }
    }

    /**
     * Returns false when there is no expected value, so a download with an unknown server MD5 is
     * never accepted.
     */
    private fun md5Matches(digest: ByteArray, expected: String?): Boolean {
        if (expected.isNullOrEmpty()) return false
        // Lowercase hex with two digits per byte; for example, byte 10 gives "0a" and byte -1
        // gives "ff". The comparison below ignores case and surrounding spaces.
        val actual = digest.joinToString("") { "%02x".format(it) }
        return actual.equals(expected.trim(), ignoreCase = true)
    }
}
