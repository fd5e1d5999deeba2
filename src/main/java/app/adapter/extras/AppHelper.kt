/*
 * Helpers with no state of their own, for the search screens: view scaling, byte-buffer hex dumps,
 * capture files, app lookups, preference-backed switches, an encrypted AI chat request, analytics
 * reports, status-bar styling and the image detail screen. Preference reads go through
 * SearchPrefs, and app lookups go through the SearchEngine app model. The AI answer report reads
 * and then resets the start time and source on AiAnswerSession, so it must run after a start time
 * is set. copyToFile depends on overwriteFile to move the file into place.
 */
package app.adapter.extras

import app.dispatch5.PendingActions
import app.dispatch5.SizeQuirks



import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import network.SignedRequestBuilder
import network.RetrofitHelper

import app.dispatch2.CaptureException

import com.google.gson.Gson
import com.mi.ai.search.business.answers.AlteFenMixoutDetailActivity
import com.mi.ai.search.business.answers.bean.FileInfo
import com.mi.appfinder.common.bean.FinderContainer
import com.mi.appfinder.ui.globalsearch.airag.bean.AiRagResult
import com.mi.appfinder.ui.globalsearch.airag.bean.Status
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.Doc
import com.google.gson.reflect.TypeToken

import config.AnswerConfig

import model.AppFinderContainer

import app.util4.ExceptionUtils
import network.MediaType

import app.cache.base.SearchEvent


import app.crash.monitor.SearchContainerHolder

import io.sentry.internal.debugmeta.c_2

import java.io.File
import java.io.IOException
import java.lang.reflect.Field
import java.lang.reflect.Type
import java.nio.Buffer
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit



import logging.Logger

import miuix.appcompat.app.EdgeToEdgeActivity

import search.match.SearchMatch

import okhttp3.Request
import okhttp3.RequestBody

import org.json.JSONArray
import org.json.JSONObject



import app.finder2.AppDataTask
import app.finder2.MiuiSdkUtil

import app.search.config2.SearchPrefs


import app.finder.SearchEngine

import app.registry.AiAnswerConfig
import app.registry.ServiceRegistry

import session.AiAnswerSession

import app.search7.SettingType

import app.finder.dispatch.SearchSource


import analytics.AnalyticsTracker


import app.search.util.AppSearchUtils

abstract class AppHelper {

    /**
     * Stores none of its arguments and runs no body.
     */
    constructor(context: Context, bidResponse: String, bundle1: Bundle?, bundle2: Bundle?)

    constructor()

    companion object {
        // Multiplies each of the four margins by scale and truncates toward zero, so a 15px margin
        // at scale 0.5 becomes 7. Views whose layout params are not MarginLayoutParams are left
        // unchanged.
        @JvmStatic
        fun scaleMargins(view: View, scale: Float) {
            val layoutParams = view.layoutParams
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                val params: ViewGroup.MarginLayoutParams = layoutParams
                params.leftMargin = (params.leftMargin * scale).toInt()
                params.topMargin = (params.topMargin * scale).toInt()
                params.rightMargin = (params.rightMargin * scale).toInt()
                params.bottomMargin = (params.bottomMargin * scale).toInt()
                // Reassigning layoutParams makes the view request a new layout with the changed
                // margins.
                view.layoutParams = params
            }
        }

        // Applies the same truncating scale as scaleMargins to the four padding values in one
        // setPadding call, so padding 10 at scale 1.25 becomes 12.
        @JvmStatic
        fun scalePadding(view: View, scale: Float) {
            view.setPadding((view.paddingLeft * scale).toInt(), (view.paddingTop * scale).toInt(), (view.paddingRight * scale).toInt(), (view.paddingBottom * scale).toInt())
        }

        // Renders the bytes between position and limit as uppercase two-digit hex separated by
        // single spaces, so bytes 0x0A and 0xFF give "0A FF". A null buffer yields the text null,
        // and nothing remaining yields an empty string.
        @JvmStatic
        fun toHexString(buffer: ByteBuffer?): String {
            if (buffer == null) {
                return "null"
            }
            // The position is saved because get() advances it. The finally block restores it so
            // the caller's buffer is unchanged even if reading throws. Calling position through
            // Buffer keeps the call resolvable on runtimes where ByteBuffer has no covariant
            // position(int).
            val position = buffer.position()
            try {
                val remaining = buffer.remaining()
                val bytes = ByteArray(remaining)
                buffer.get(bytes)
                val builder = StringBuilder()
                for (i in 0 until remaining) {
                    builder.append(String.format("%02X ", bytes[i]))
                }
                return builder.toString().trim()
            } finally {
                (buffer as Buffer).position(position)
            }
        }



        // Deletes any existing destination first, because renameTo can fail when the target
        // exists, and then moves file there. A failed rename becomes a CaptureException naming the
        // destination path. Otherwise the destination's file Uri is returned.
        @JvmStatic
        @Throws(CaptureException::class)
        fun overwriteFile(file: File, destination: File): Uri {
            if (destination.exists()) {
                destination.delete()
            }
            if (!file.renameTo(destination)) {
                throw CaptureException("Failed to overwrite the file: " + destination.absolutePath, null)
            }
            return Uri.fromFile(destination)
        }


        // When options.h holds a File, returns a sibling path in the same directory named CameraX
        // plus a random UUID plus the target name's suffix, taken from the last occurrence of the
        // searched character onward, or no suffix if that character is absent. Only the fallback
        // path creates a file on disk: a temp file in the default temp directory. An IOException
        // from it is wrapped in CaptureException.
        @JvmStatic
        @Throws(CaptureException::class)
        fun createCameraXFile(options: c_2): File {
            try {
                val target = options.h as File?
                if (target != null) {
                    val name = target.name
                    val lastIndexOf = name.lastIndexOf(46.toChar())
                    return File(target.parent, StringBuilder("CameraX").append(UUID.randomUUID().toString()).append(if (lastIndexOf >= 0) name.substring(lastIndexOf) else "").toString())
                }
                return File.createTempFile("CameraX", ".tmp")
            } catch (e: IOException) {
                throw CaptureException("Failed to create temp file.", e)
            }
        }

        // Returns null without querying while the app model is not loaded. Otherwise it hands a
        // one-slot array to AppDataTask and returns whatever is in slot 0 right after load
        // returns, which is null if nothing was written.
        @JvmStatic
        fun getAppModel(context: Context, key: String): SearchMatch? {
            if (!SearchEngine.getInstance(context).appModel.isLoaded()) {
                Logger.info("Tool", "app model is not loaded")
                return null
            }
            val matches = arrayOfNulls<SearchMatch>(1)
            SearchEngine.getInstance(context).appModel.load(AppDataTask(key, matches))
            return matches[0]
        }

        // Falls back to an empty string when no match is found, including when the app model is
        // not loaded.
        @JvmStatic
        fun getAppName(context: Context, key: String): String {
            val match = getAppModel(context, key) ?: return ""
            return match.matchTitle
        }

        // Parses the JSON stored under recent_game_list as a list of Doc. A value that parses to
        // null or throws yields an empty list, so callers never receive null.
        @JvmStatic
        fun getRecentGames(): List<*> {
            var games: List<*> = emptyList<Any?>()
            try {
                val string = (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getString("recent_game_list", "")
                // The anonymous TypeToken subclass captures the generic List<Doc> type so Gson
                // builds Doc elements rather than generic maps.
                val type: Type = object : TypeToken<List<Doc>>() {}.type
                val list = Gson().fromJson<List<*>>(string, type)
                if (list != null) {
                    games = list
                }
            } catch (e: Exception) {
            }
            return games
        }

        // Only AppFinderContainer results are classified, by their component's package name;
        // anything else, including null, is OTHER. Several package names can share one source, as
        // the two that both map to CONTACT do, and unlisted packages fall to OTHER.
        @JvmStatic
        fun getAppCategory(container: FinderContainer?): SearchSource {
            if (container !is AppFinderContainer) {
                return SearchSource.OTHER
            }
            val packageName = container.component.packageName
            return when (packageName) {
                "com.android.mms" -> SearchSource.MMS
                "com.ss.android.ugc.trill" -> SearchSource.TIKTOK
                "com.miui.player" -> SearchSource.MI_MUSIC
                "com.miui.notes" -> SearchSource.NOTE
                "com.google.android.contacts" -> SearchSource.CONTACT
                "com.android.contacts" -> SearchSource.CONTACT
                "com.spotify.music" -> SearchSource.SPOTIFY
                "com.android.thememanager" -> SearchSource.MI_THEME
                "com.google.android.youtube" -> SearchSource.YOUTUBE
                "com.booking" -> SearchSource.BOOKING
                "com.zhiliaoapp.musically" -> SearchSource.TIKTOK
                "com.miui.videoplayer" -> SearchSource.MI_VIDEO
                "com.mi.globalminusscreen" -> SearchSource.WIDGET
                "com.xiaomi.glgm" -> SearchSource.GAME_CENTER
                "com.mi.android.globalFileexplorer" -> SearchSource.FILE
                else -> SearchSource.OTHER
            }
        }

        // Reads s_service_card_switch as a JSON array of objects with service and enable fields,
        // where enable 1 means on. A card is disabled only when its key maps to false, so a key
        // absent from a non-empty array stays enabled. For example, [{"service":"x","enable":0}]
        // disables x and leaves all other keys enabled. A null or empty string sets every
        // SettingType key to false.
        @JvmStatic
        fun isServiceCardEnabled(type: SettingType): Boolean {
            val map = HashMap<String, Boolean>()
            var enabled = true
            try {
                val string = (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getString("s_service_card_switch", "")
                if (string != null && string.length != 0) {
                    val array = JSONArray(string)
                    val length = array.length()
                    for (i in 0 until length) {
                        val jsonObject = array.getJSONObject(i)
                        // A repeated service name keeps the last entry's value. A missing service
                        // or enable field throws and lands in the catch.
                        map.put(jsonObject.getString("service"), jsonObject.getInt("enable") == 1)
                    }
                } else {
                    val types = SettingType.values()
                    for (settingType in types) {
                        map.put(settingType.key, false)
                    }
                }
            } catch (e: Exception) {
                // A parse failure, even after some entries were read, sets every known key to
                // false, so all cards read as disabled.
                val types = SettingType.values()
                for (settingType in types) {
                    map.put(settingType.key, false)
                }
            }
            val b = map[type.key]
            // enabled stays true, so the result is false exactly when the map holds false for this
            // key.
            return if (b != null && !b) false else enabled
        }

        // Moves file onto the File in options.h through overwriteFile, and a CaptureException from
        // it propagates. The finally delete finds nothing at the old path after a successful
        // rename and removes the source when the rename failed.
        @JvmStatic
        @Throws(CaptureException::class)
        fun copyToFile(file: File, options: c_2) {
            try {
                overwriteFile(file, options.h as File)
            } catch (e: IOException) {
                throw CaptureException("Failed to write to OutputStream.", null)
            } finally {
                file.delete()
            }
        }


        // Posts the query and user info list, encrypted and wrapped as {"data": ...}, to the
        // ai/chat path under pccLabel at the URL from SignedRequestBuilder, and enqueues the call
        // asynchronously. An empty list sends nothing. A null list or any build failure is logged
        // under PccApi and also sends nothing. SizeQuirks handles the response, given holder and
        // an AiRagResult preset to Error whose fail callback is a PendingActions built from the
        // same arguments.
        @JvmStatic
        fun sendAiChatRequest(query: String?, list: ArrayList<*>?, holder: SearchContainerHolder?) {
            var request: Request? = null
            // The try is an expression, so build failures become a Result instead of propagating,
            // while the return on an empty list leaves the whole method.
            val result = try {
                if (list!!.isEmpty()) {
                    return
                }
                val obj = JSONObject()
                obj.put("msg", query)
                obj.put("userInfoList", JSONArray(list))
                val json = obj.toString()
                val encrypted = AppSearchUtils.encryptPccData(json)
                // This wrapper string is both the signed builder's body and the body actually
                // posted.
                val body = JSONObject().put("data", encrypted).toString()
                val builder = SignedRequestBuilder("${AppSearchUtils.pccLabel}/browser/b1screen/ai/chat")
                builder.setBody(body)
                val signed = builder.build()
                val pattern = MediaType.PATTERN
                val mediaType = ExceptionUtils.parseMediaType("application/json")
                val requestBody = RequestBody.create(mediaType, body)
                val requestBuilder = Request.Builder()
                val url = signed.url
                requestBuilder.url(url)
                requestBuilder.post(requestBody)
                request = requestBuilder.build()
                Result.success(Unit)
            } catch (e: Throwable) {
                Result.failure<Unit>(e)
            }
            val e = result.exceptionOrNull()
            if (e != null) {
                Logger.error("PccApi", e)
            }
            // request is assigned only as the last build step, so null here means building failed.
            if (request == null) {
                return
            }
            val pendingActions = PendingActions(query, list, holder, 12)
            val aiResult = AiRagResult(Status.Error, failCallBak = pendingActions)
            RetrofitHelper.createClient().newCall(request).enqueue(SizeQuirks(21, holder, aiResult))
        }


        // Splits a microsecond count into hours, minutes, seconds and milliseconds and formats
        // them as HH:MM:SS.mmm with Locale.US, truncating below a millisecond. For example,
        // 3723004500 microseconds is 3723004 ms, which gives 01:02:03.004. Hours are not capped at
        // 24 and can exceed two digits.
        @JvmStatic
        fun formatDuration(micros: Long): String {
            val args = arrayOfNulls<Any>(4)
            val toMillis = TimeUnit.MICROSECONDS.toMillis(micros)
            val millisUnit = TimeUnit.MILLISECONDS
            val toHours = millisUnit.toHours(toMillis)
            val hoursUnit = TimeUnit.HOURS
            val toMinutes = millisUnit.toMinutes(toMillis - hoursUnit.toMillis(toHours))
            val withoutHours = toMillis - hoursUnit.toMillis(toHours)
            val minutesUnit = TimeUnit.MINUTES
            val toSeconds = millisUnit.toSeconds(withoutHours - minutesUnit.toMillis(toMinutes))
            val millis = toMillis - hoursUnit.toMillis(toHours) - minutesUnit.toMillis(toMinutes) - TimeUnit.SECONDS.toMillis(toSeconds)
            val locale = Locale.US
            args[0] = toHours
            args[1] = toMinutes
            args[2] = toSeconds
            args[3] = millis
            return String.format(locale, "%02d:%02d:%02d.%03d", *args)
        }

        // Sends a tab_game_show event with the given category and the current game tab switch
        // value read from SearchPrefs.
        @JvmStatic
        fun reportGameTabShow(category: String) {
            val event = SearchEvent("tab_game_show")
            event.putParam("game_category", category)
            val gameTabSwitch = SearchPrefs.getGameTabSwitch()
            (event.params as HashMap<Any?, Any?>).put("s_game_tab_switch", gameTabSwitch)
            event.report()
        }

        // Reports only when a start time is set and is not in the future, using elapsed
        // milliseconds since it. from is normalized: "5" is stored as "4", a "4" keeps an
        // already-set source, and anything else replaces it. For example, a source of "2" with
        // from "4" is reported as from "2".
        @JvmStatic
        fun reportAiAnswerDuration(channel: String, from: String, isHistory: String?) {
            if (AiAnswerSession.startTime != 0L && System.currentTimeMillis() >= AiAnswerSession.startTime) {
                val duration = (System.currentTimeMillis() - AiAnswerSession.startTime).toString()
                if (from == "5") {
                    AiAnswerSession.source = "4"
                } else if (from == "4" && AiAnswerSession.source.length > 0) {
                    // keep existing
                } else {
                    AiAnswerSession.source = from
                }
                val map = HashMap<String, String?>()
                map.put("duration_ms", duration)
                map.put("output_channel", channel)
                map.put("is_history", isHistory)
                map.put("from", AiAnswerSession.source)
                // Without a registered config, each strategy field is sent as the text null,
                // because toString is called on the null value.
                val textConfig = ServiceRegistry.getService() as AiAnswerConfig?
                map.put("text_strategy", (if (textConfig != null) (textConfig as AnswerConfig).strategy.textStrategy else null).toString())
                val multimodalConfig = ServiceRegistry.getService() as AiAnswerConfig?
                map.put("multimodal_strategy", (if (multimodalConfig != null) (multimodalConfig as AnswerConfig).strategy.multimodalStrategy else null).toString())
                AnalyticsTracker.track("ai_answer_duration", map)
                // Clearing start time and source means each started session is reported at most
                // once.
                AiAnswerSession.startTime = 0L
                AiAnswerSession.source = ""
            }
        }

        // Uses reflection to set the decor view's mSemiTransparentStatusBarColor field to 0.
        // getDeclaredField searches only the exact runtime class, and any failure is swallowed,
        // leaving the window unchanged.
        @JvmStatic
        fun clearStatusBarTint(window: Window) {
            try {
                val decorView: View = window.decorView
                val declaredField: Field = decorView.javaClass.getDeclaredField("mSemiTransparentStatusBarColor")
                declaredField.isAccessible = true
                declaredField.setInt(decorView, 0)
            } catch (e: Exception) {
            }
        }

        // Dark mode is set only when darkMode is requested and the window already has
        // FLAG_TRANSLUCENT_STATUS. Every other case, including a translucent window with darkMode
        // false, gets light mode, and a missing window is left alone.
        @JvmStatic
        fun applyStatusBarStyle(activity: android.app.Activity, darkMode: Boolean) {
            val window = activity.window ?: return
            val translucent = if ((window.attributes.flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) 1 else 0
            if (darkMode && translucent != 0) {
                MiuiSdkUtil.setStatusBarDarkMode(window)
            } else {
                MiuiSdkUtil.setStatusBarLightMode(window)
            }
        }

        // Converts each FileInfo uri to a string, keeping list order, and opens the detail screen
        // at position with show_icon false. The position is not checked against the list size
        // here.
        @JvmStatic
        fun startImageDetailActivity(position: Int, context: Context, list: List<FileInfo>) {
            val imageUrls = ArrayList<String>()
            for (info in list) {
                imageUrls.add(info.uri.toString())
            }
            val intent = Intent(context, AlteFenMixoutDetailActivity::class.java)
            intent.putStringArrayListExtra("image_urls", imageUrls)
            intent.putExtra("show_icon", false)
            intent.putExtra("initial_position", position)
            context.startActivity(intent)
        }

        // Copies both lists into ArrayLists for the intent extras and, unlike
        // startImageDetailActivity, sets no show_icon extra.
        @JvmStatic
        fun startImageDetailWithIcons(context: Context, list: List<String>, iconUrls: List<String>, position: Int) {
            val intent = Intent(context, AlteFenMixoutDetailActivity::class.java)
            intent.putStringArrayListExtra("image_urls", ArrayList(list))
            intent.putStringArrayListExtra("icon_urls", ArrayList(iconUrls))
            intent.putExtra("initial_position", position)
            context.startActivity(intent)
        }
    }
}
