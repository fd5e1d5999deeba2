/*
 * Gathers helpers that parse JSON text into a tree, finish a set builder, and resolve integer and
 * easing values from the theme. Others fetch a lazily held service, report a game tab click and
 * decrypt local RAG data through a platform session. parseJson wraps parseJsonReader, which
 * loosens the reader's strictness for the parse and restores it on every path. The easing resolver
 * turns cubic-bezier or path strings into a PathInterpolator, and otherwise loads an interpolator
 * resource. The decrypt helper checks three settings and the session id first. It returns an empty
 * string whenever a check fails or decryption throws.
 */
package app.search.util

import android.animation.TimeInterpolator
import android.content.Context
import android.graphics.Path
import android.util.TypedValue
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import android.view.animation.PathInterpolator
import builders.SetBuilder
import common.Helpers
import graphics.PathDataNode
import java.util.regex.Pattern
import com.google.gson.o_2
import com.google.gson.q_2
import com.google.gson.v_2
import jsonstream.JsonTokenReader
import jsonstream.MalformedJsonInputException
import errors.ElfException
import java.io.IOException
import java.io.StringReader
import core.ServiceInstance
import events.ClickEvent
import tracking.TrackEvent
import java.util.HashMap
import app.tagged.AdViewListener
import app.drasatia.PlatformHelper
import app.coroutine2.ResultUtils
import ads_mobile_sdk.MessageBuilders
import textutil.CharsetHolder
import app.search.config2.SearchPrefs
import logging.Logger
import android.text.TextUtils

/**
 * Gson's own JSON parsing entry (JsonParser.parseString/parseReader) in the form
 * AppSearchUtils held it; AppSearchUtils.parseJson now calls the served Gson. Kept here whole, left
 * out of the build.
 */
class AppSearchUtilsLib {
    companion object {
        @JvmStatic
        fun parseJson(json: String): o_2 {
            val reader = StringReader(json)
            // Every parse failure is rethrown as a wrapped exception carrying the same code, 18,
            // so callers only need to catch the wrapped types.
            return try {
                val jsonReader = JsonTokenReader(reader)
                val element = parseJsonReader(jsonReader)
                // 10 marks the end of the document
                if (element !is q_2 && jsonReader.peekToken() != 10) {
                    // Unless the element is a q_2, leftover tokens after the first value fail the
                    // parse. For example, "1 2" reads 1 and then throws here.
                    throw v_2("Did not consume the entire document.", 18)
                }
                element
            } catch (e: MalformedJsonInputException) {
                throw v_2(e, 18)
            } catch (e2: IOException) {
                throw com.google.gson.p_2(e2, 18)
            } catch (e3: NumberFormatException) {
                throw v_2(e3, 18)
            }
        }

        @JvmStatic
        fun parseJsonReader(jsonReader: JsonTokenReader): o_2 {
            // The caller's strictness is saved so that the finally block can put it back even when
            // parsing throws.
            val strictness = jsonReader.strictness
            // Parse with the relaxed level and restore the caller's level afterwards
            if (strictness == 2) {
                jsonReader.strictness = 1
            }
            try {
                return com.google.gson.internal.d_2.i(jsonReader)
            } catch (e: StackOverflowError) {
                throw ElfException("Failed parsing JSON source: $jsonReader to Json", e, 18)
            } catch (e2: OutOfMemoryError) {
                throw ElfException("Failed parsing JSON source: $jsonReader to Json", e2, 18)
            } finally {
                // Runs on every path, including when the strictness was never changed.
                jsonReader.setStrictness(strictness)
            }
        }

        /** Finishes the backing map of [set] and returns the shared empty set if nothing was added. */
        @JvmStatic
        fun buildOrEmpty(set: SetBuilder): SetBuilder {
            val backing = set.backing
            backing.build()
            return if (backing.size <= 0) SetBuilder.EMPTY else set
        }

        /** Returns the integer held by the theme attribute [attrResId], or [defaultValue]. */
        @JvmStatic
        fun resolveIntAttr(context: Context, attrResId: Int, defaultValue: Int): Int {
            val value = com.bumptech.glide.d_2.C(attrResId, context)
            // Only TypedValue.TYPE_INT_DEC (16) counts. Any other type, or an attribute that does
            // not resolve, gives defaultValue.
            return if (value != null && value.type == 16) value.data else defaultValue
        }

        @JvmStatic
        fun resolveThemeInterpolator(
            context: Context,
            attrResId: Int,
            defaultInterpolator: Interpolator
        ): TimeInterpolator {
            val value = TypedValue()
            // If the theme does not define the attribute, the default interpolator is returned
            // without error.
            if (!context.theme.resolveAttribute(attrResId, value, true)) {
                return defaultInterpolator
            }
            // Both accepted forms must resolve to TypedValue.TYPE_STRING (3), and any other type
            // throws.
            if (value.type != 3) {
                throw IllegalArgumentException("Motion easing theme attribute must be an @interpolator resource for ?attr/motionEasing*Interpolator attributes or a string for ?attr/motionEasing* attributes.")
            }
            val easing = "${value.string}"
            if (!isFormat(easing, "cubic-bezier") && !isFormat(easing, "path")) {
                // A string in neither format is treated as a resource and loaded by its
                // resourceId.
                return AnimationUtils.loadInterpolator(context, value.resourceId)
            }
            val interpolator: PathInterpolator
            if (isFormat(easing, "cubic-bezier")) {
                // Drops the first 13 characters, the length of "cubic-bezier(", and the final
                // character. For example, "cubic-bezier(0.4,0,0.2,1)" leaves 0.4,0,0.2,1, which
                // splits into four points.
                val points = Pattern.compile(",").split(easing.substring(13, easing.length - 1))
                if (points.size != 4) {
                    throw IllegalArgumentException(
                        "Motion easing theme attribute must have 4 control points if using bezier curve format; instead got: "
                                + points.size
                    )
                }
                val x1 = getControlPoint(points, 0)
                val y1 = getControlPoint(points, 1)
                val x2 = getControlPoint(points, 2)
                val y2 = getControlPoint(points, 3)
                interpolator = PathInterpolator(x1, y1, x2, y2)
            } else {
                if (!isFormat(easing, "path")) {
                    throw IllegalArgumentException("Invalid motion easing type: " + easing)
                }
                // Drops five leading characters, the length of "path(", and the closing character,
                // leaving the path data.
                val pathData = easing.substring(5, easing.length - 1)
                val path = Path()
                val nodes = Helpers.createPathNodes(pathData)
                try {
                    // A malformed node list is rethrown with the path text attached, so the bad
                    // attribute value can be found.
                    PathDataNode.nodesToPath(nodes, path)
                } catch (e: RuntimeException) {
                    throw RuntimeException("Error in parsing " + pathData, e)
                }
                interpolator = PathInterpolator(path)
            }
            return interpolator
        }

        @JvmStatic
        fun getServiceInstance(): ServiceInstance {
            // The lazy holder's value is cast, which throws if it holds another type.
            return ServiceInstance.lazyInstance.value as ServiceInstance
        }

        @JvmStatic
        fun reportGameTabClick(category: String) {
            val event: TrackEvent = ClickEvent("tab_game_click")
            event.putParam("game_category", category)
            val gameTabSwitch = SearchPrefs.getGameTabSwitch()
            (event.params as HashMap<String, Any?>).put("s_game_tab_switch", gameTabSwitch)
            TrackEvent.report(event, false, false, 3)
        }

        @JvmStatic
        fun decryptPccData(input:String):String {
            // All three checks must pass: the setting switch (true when unset), the RAG switch
            // equal to 2, and the permission. For example, with the switch on but the RAG switch
            // at 1, an empty string is returned immediately.
            var isSwitchOn = SearchPrefs.getSwitch("local_rag_setting_switch", true)
                    && SearchPrefs.getLocalRagSwitch() == 2
                    && SearchPrefs.isLocalRagPermissionOn()
            if (!isSwitchOn) {
                Logger.i("PccEngineService", "connectToPcc isSwitchOn is false")
                return ""
            }
            Logger.i("PccEngineService", "hasSession: ${!TextUtils.isEmpty(pccSessionId)},dencryptData length: ${input.length}")
            // Without a session id nothing is decrypted, and callers get an empty string rather
            // than an error.
            if (TextUtils.isEmpty(pccSessionId)) {
                return ""
            }
            return try {
                // The input is encoded with the default charset and attached to the session info
                // that is passed to decryptData.
                val sessionInfo = AdViewListener(18, false)
                val charset = CharsetHolder.DEFAULT
                val byteArray = input.toByteArray(charset)
                sessionInfo.data = byteArray
                val dencryptData = PlatformHelper.decryptData(pccSessionId, sessionInfo)
                // A null result array ends as an empty string, just like a failed check.
                val deResultBytearray = dencryptData.data as ByteArray?
                val pccdedataString = if (deResultBytearray != null) {
                    String(deResultBytearray, charset)
                } else {
                    null
                }
                Logger.i(
                    "PccEngineService", "pccdedataString length:${pccdedataString?.length}"
                )
                pccdedataString ?: ""
            } catch (e: Throwable) {
                // Any Throwable, including Errors, is caught. Its message is logged and the caller
                // gets an empty string, so a failure looks the same as empty output.
                ResultUtils.exceptionOrNull(Helpers.createFailure(e))?.let {
                    MessageBuilders.logError("dencryptData error:", it.message, "PccEngineService")
                }
                ""
            }
        }
    }
}
