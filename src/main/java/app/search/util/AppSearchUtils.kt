/*
 * Declares abstract members for a depth, next and peeked values, a has-next test and byte reads,
 * with no implementation here, while the companion gathers separate static helpers exposed to Java
 * through @JvmStatic and @JvmField. The largest, parseNlpResults, maps a JSON array of
 * per-category hits to one AppFinderContainer per matched requested component. It builds each
 * entry with CommonUtils.buildSearchItem and FinderText highlighting, then adds bare containers
 * for requested components left unmatched. Others load GlideModules reflectively, format sizes,
 * parse easing values, set window inset flags, log auto-density and encrypt text for the PCC
 * session. The companion also holds mutable shared state that encryptPccData and
 * isAutoDensityEnabled read.
 */
package app.search.util

import ads_mobile_sdk.MessageBuilders
import android.content.ComponentName
import android.content.SharedPreferences
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.Window
import app.config2.CommonUtils
import app.coroutine2.ResultUtils
import app.finder2.FinderText
import app.drasatia.PlatformHelper
import app.search.config2.SearchPrefs
import app.search.config2.VocabularyConfig
import app.tagged.AdViewListener
import app.util7.AppUtils
import com.bumptech.glide.module.GlideModule
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.mi.appfinder.common.bean.FinderContainer
import com.xiaomi.onetrack.MiscHelpers
import common.Helpers
import logging.Logger
import miuix.appcompat.app.BaseAlertDialog
import org.json.JSONArray
import result.ActionEntry
import model.AppFinderContainer
import textutil.CharsetHolder
import textutil.StringUtils
import warmup.SearchWarmupTask
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.ArrayList
import java.util.Collections
import java.util.LinkedHashSet

abstract class AppSearchUtils {

    abstract fun getDepth():Int

    @Throws(IOException::class)
    abstract fun nextInt(): Int

    abstract fun nextValue(prev:Any?): Any?

    abstract fun peekValue():Any?

    abstract fun hasNext(): Boolean

    @Throws(IOException::class)
    abstract fun readBytes(data: ByteArray, offset: Int, length: Int): Int

    companion object {

        /** A query's rows, or the shared empty list when it returned none. */
        @JvmStatic
        fun getConfigInstance(): app.predownload.PreInstallIconManager = app.predownload.PreInstallIconManager.INSTANCE

        @JvmStatic
        fun normalizeIfEmpty(list: List<*>): List<*> = if (list.isEmpty()) emptyList<Any?>() else list

        @JvmField
        var dialog: BaseAlertDialog? = null

        @JvmField
        var alertDialog: BaseAlertDialog? = null

        @JvmField
        var cachedMethod: Method? = null

        /**
         * Always throws, wrapping the reflection failure with the class in the message; its Unit
         * return type is why callers follow it with a throw of their own.
         */
        @JvmStatic
        fun throwGlideModuleError(glideModule: Class<*>, e:ReflectiveOperationException) {
            throw RuntimeException(
                "Unable to instantiate GlideModule implementation for $glideModule",
                e
            )
        }

        /** Appends [count] comma separated "?" placeholders to [builder]. */
        @JvmStatic
        fun appendPlaceholders(count: Int, builder: StringBuilder) {
            // Separators go between items only: count 3 yields ?,?,? and a count of zero or less
            // appends nothing.
            for (index in 0 until count) {
                builder.append("?")
                if (index < count - 1) {
                    builder.append(",")
                }
            }
        }

        @JvmStatic
        fun currentThreadId(): Long {
            return Thread.currentThread().id
        }

        @JvmStatic
        fun instantiateGlideModule(className: String): GlideModule {
            // A missing class becomes IllegalArgumentException; the next step needs a no-argument
            // constructor that reflection may call.
            val clazz: Class<*> = try {
                Class.forName(className)
            } catch (e6: ClassNotFoundException) {
                throw IllegalArgumentException("Unable to find GlideModule implementation", e6)
            }
            val instance: Any = try {
                clazz.getDeclaredConstructor().newInstance()
            } catch (e: InstantiationException) {
                throwGlideModuleError(clazz, e)
                // Never reached, since throwGlideModuleError always throws; it gives this catch
                // branch the Nothing type so instance stays a non-null Any.
                throw NullPointerException()
            } catch (e2: IllegalAccessException) {
                throwGlideModuleError(clazz, e2)
                throw NullPointerException()
            } catch (e3: NoSuchMethodException) {
                throwGlideModuleError(clazz, e3)
                throw NullPointerException()
            } catch (e4: InvocationTargetException) {
                throwGlideModuleError(clazz, e4)
                throw NullPointerException()
            }
            // A class that loads and constructs but does not implement GlideModule still fails,
            // with a message built by MiscHelpers.j from the instance and the prefix.
            if (instance !is GlideModule) {
                throw RuntimeException(MiscHelpers.j(instance, "Expected instanceof GlideModule, but found: "))
            }
            return instance
        }

        /**
         * Parses a whole JSON document leniently, as Gson's JsonParser does.
         */
        @JvmStatic
        fun parseJson(json: String): JsonElement = JsonParser.parseString(json)

        /**
         * Treats size as kilobytes and steps by 1000, not 1024, printing two decimals in the
         * default locale: 2500000.0 gives 2.50GB, 1500.0 gives 1.50MB, 3.0 gives 3.00KB, and 0.5
         * gives 500B with any fraction truncated.
         */
        @JvmStatic
        fun formatSize(size: Double): String {
            return if (size >= 1E06) {
                String.format("%.2f", size / 1000000).plus("GB")
            } else if (size >= 1000.0) {
                String.format("%.2f", size / 1000).plus("MB")
            } else if (size >= 1.0) {
                String.format("%.2f", size).plus("KB")
            } else {
                "${(size * 1000).toInt()}B"
            }
        }

        /**
         * Accepts only the closed range 0 to 1: "0.25" returns 0.25f, "1.5" throws
         * IllegalArgumentException, text that is not a number throws NumberFormatException from
         * toFloat, and an index outside values throws ArrayIndexOutOfBoundsException.
         */
        @JvmStatic
        fun getControlPoint(values: Array<String>, index: Int): Float {
            val parseFloat = values[index].toFloat()
            if (parseFloat < 0.0f || parseFloat > 1.0f) {
                throw IllegalArgumentException(
                    "Motion easing control point value must be between 0 and 1; instead got: $parseFloat"
                )
            }
            return parseFloat
        }

        @JvmStatic
        fun isFormat(value: String, name: String): Boolean {
            // Checks only the prefix and the last character, so isFormat("path(x)", "path") is
            // true, isFormat("path", "path") is false, and nothing inside the parentheses is
            // validated.
            return value.startsWith(name + "(") && value.endsWith(")")
        }

        @JvmStatic
        fun parseNlpResults(
            jsonArray: JSONArray?,
            query: String,
            sources: LinkedHashSet<String>,
            includeAll: Boolean
        ): ArrayList<FinderContainer> {
            // containers collects one result per matched object plus trailing bare ones;
            // matchedSources records which requested components were seen so the final loop can
            // leave them out.
            val containers = ArrayList<FinderContainer>()
            val matchedSources = LinkedHashSet<String>()
            // A null array throws here, outside the per-object try, so no partial list is
            // returned.
            val length = jsonArray!!.length()
            for (index in 0 until length) {
                // Each top-level object is parsed inside its own try: a failure is logged and only
                // that object is dropped, while containers already built stay in the result.
                try {
                    val jsonObject = jsonArray.getJSONObject(index)
                    val category = jsonObject.optInt("category")
                    val cursor = jsonObject.optJSONArray("cursor")
                    // Objects without a cursor array are skipped before their component is marked
                    // matched, so that component can still get a bare container at the end.
                    if (cursor == null) {
                        continue
                    }
                    var action = jsonObject.optString("action")
                    // Each category is served by its own app component
                    val component = when (category) {
                        1 -> "com.miui.gallery/.search.SearchActivity"
                        2 -> "com.miui.notes/.ui.NotesListActivity"
                        4 -> "com.android.mms/.ui.MmsTabActivity"
                        8 -> "com.mi.android.globalFileexplorer/com.android.fileexplorer.FileExplorerTabActivity"
                        16 -> "com.android.soundrecorder/.RecordPreviewActivity"
                        else -> "unknown"
                    }
                    if ("unknown" == component) {
                        continue
                    } else if (sources.contains(component)) {
                        // The component is marked matched before any item is parsed, so if an item
                        // then throws, this component gets neither its filled container nor a bare
                        // one.
                        matchedSources.add(component)
                        val componentName = ComponentName.unflattenFromString(component)
                        val appFinderContainer = AppFinderContainer()
                        appFinderContainer.componentName = componentName
                        // The container keeps the action from JSON; category 2 later overwrites
                        // the local action for its entries only, and since action lives outside
                        // the item loop the override stays for its remaining items.
                        appFinderContainer.action = action
                        appFinderContainer.component = componentName
                        val entries = ArrayList<ActionEntry>()
                        var itemIndex = 0
                        val itemCount = cursor.length()
                        while (itemIndex < itemCount) {
                            val item = cursor.getJSONObject(itemIndex)
                            val contentId = item.optString("content_id")
                            var contentUri = item.optString("content_uri")
                            val relevantScore = item.optString("relevant_score")
                            item.optInt("result_type")
                            val extra = item.optJSONObject("extra")
                            // A missing extra leaves chunkId and every extra-derived field empty
                            // or zero rather than failing.
                            val chunkId = extra?.optString("chunk_id") ?: ""
                            var title: String
                            val chunkText: String
                            val subtitle: String
                            val iconUrl: String
                            val mimeType: String
                            val contact: String
                            // Only timestamp has a default, since categories 1 and 16 never assign
                            // it; every branch must assign each other val exactly once for the
                            // code to compile.
                            var timestamp: Long = 0
                            val duration: Long
                            val iconRes: Int
                            when (category) {
                                // Category 1 replaces contentUri with the suggestion icon URL, and
                                // its duration arrives in seconds and is stored in milliseconds,
                                // so 12 becomes 12000.
                                1 -> {
                                    title = extra?.optString("title") ?: ""
                                    mimeType = extra?.optString("mimeType") ?: ""
                                    iconUrl = extra?.optString("suggestionIconUrl") ?: ""
                                    val durationSeconds = extra?.optLong("duration") ?: 0
                                    contentUri = iconUrl
                                    duration = durationSeconds * 1000
                                    iconRes = 0
                                    chunkText = ""
                                    subtitle = ""
                                    contact = ""
                                }

                                // Category 2 sets action to android.intent.action.VIEW and keeps
                                // title, timestamp and chunk text.
                                2 -> {
                                    title = extra?.optString("title") ?: ""
                                    timestamp = extra?.optLong("timestamp") ?: 0
                                    chunkText = extra?.optString("chunk_text") ?: ""
                                    action = "android.intent.action.VIEW"
                                    iconRes = 0
                                    iconUrl = ""
                                    mimeType = ""
                                    contact = ""
                                    duration = 0
                                    subtitle = ""
                                }

                                // Category 4 is the only mapping that fills contact.
                                4 -> {
                                    title = extra?.optString("title") ?: ""
                                    chunkText = extra?.optString("chunk_text") ?: ""
                                    contact = extra?.optString("contact") ?: ""
                                    timestamp = extra?.optLong("timestamp") ?: 0
                                    iconRes = 0
                                    mimeType = ""
                                    duration = 0
                                    subtitle = ""
                                    iconUrl = ""
                                }

                                8 -> {
                                    title = extra?.optString("title") ?: ""
                                    val filePath = extra?.optString("fileAbsolutePath") ?: ""
                                    // With no title, the title falls back to the file path: the
                                    // text after the slash StringUtils.indexOf finds, or the whole
                                    // path when it returns -1.
                                    if (title.length == 0) {
                                        val slashIndex = StringUtils.indexOf(filePath, "/", 0, 6)
                                        title = if (slashIndex == -1) filePath
                                        else filePath.substring(slashIndex + 1, filePath.length)
                                    }

                                    timestamp = extra?.optLong("timestamp") ?: 0
                                    val dateTime = AppUtils.formatDateTime(timestamp)
                                    val size = extra?.optDouble("size") ?: 0.0
                                    // The subtitle is the formatted size, then " | ", then
                                    // AppUtils.formatDateTime of the timestamp, for example
                                    // "1.50MB | " followed by the date text.
                                    val sb = StringBuilder("")
                                    sb.append(formatSize(size))
                                    sb.append(" | $dateTime")
                                    subtitle = sb.toString()
                                    chunkText = extra?.optString("chunk_text") ?: ""
                                    val domain = extra?.optString("domain") ?: ""
                                    // Folders use the folder drawable; other files get an icon
                                    // chosen by extension, taken after the last dot of the whole
                                    // path, so "/a/b.pdf" gives "pdf" and a path without a dot
                                    // gives an empty extension.
                                    iconRes = if ("FOLDER" != domain) {
                                        val extension = if (filePath.length == 0) {
                                            ""
                                        } else {
                                            val dotIndex = filePath.lastIndexOf('.')
                                            if (dotIndex > -1) filePath.substring(dotIndex + 1) else ""
                                        }
                                        AppUtils.getFileIconRes(extension)
                                    } else {
                                        R.drawable.filebrowser_category_ic_folder
                                    }
                                    iconUrl = ""
                                    mimeType = ""
                                    contact = ""
                                    duration = 0
                                }

                                // Category 16 takes its title from fileName and never sets
                                // timestamp, so the entry gets 0 even though the date appears in
                                // its subtitle.
                                16 -> {
                                    title = extra?.optString("fileName") ?: ""
                                    val dateTime = AppUtils.formatDateTime(extra?.optLong("timestamp") ?: 0)
                                    val size = extra?.optDouble("size") ?: 0.0
                                    val chunkStart = extra?.optLong("chunk_start") ?: 0
                                    val chunkEnd = extra?.optLong("chunk_end") ?: 0
                                    val sb2 = StringBuilder("")
                                    sb2.append(formatSize(size))
                                    sb2.append(" | $dateTime")
                                    subtitle = sb2.toString()
                                    // When chunk_end is positive the text is prefixed with the
                                    // formatted start and end, as "[start-end] text"; otherwise
                                    // the plain chunk text is used.
                                    chunkText = if (chunkEnd > 0) {
                                        "[${AppUtils.formatDuration(chunkStart)}-${AppUtils.formatDuration(chunkEnd)}] ${extra?.optString("chunk_text") ?: ""}"
                                    } else {
                                        extra?.optString("chunk_text") ?: ""
                                    }
                                    iconUrl = ""
                                    contact = ""
                                    duration = 0
                                    iconRes = 0
                                    mimeType = ""
                                }

                                else -> {
                                    title = ""
                                    chunkText = ""
                                    subtitle = ""
                                    iconUrl = ""
                                    mimeType = ""
                                    contact = ""
                                    duration = 0
                                    iconRes = 0
                                }
                            }

                            // The raw extra object is passed on as JSON text, or an empty string
                            // when the item had none.
                            val extraJson: String = extra?.toString() ?: ""
                            val entry = CommonUtils.buildSearchItem(
                                query,
                                category,
                                contentId,
                                title,
                                chunkText,
                                subtitle,
                                iconUrl,
                                action,
                                timestamp,
                                contentUri,
                                extraJson,
                                relevantScore,
                                duration,
                                iconRes,
                                componentName?.packageName,
                                mimeType,
                                contact,
                                componentName,
                                chunkId
                            )
                            // Highlighting is applied only to texts that buildSearchItem set; a
                            // null text1 or text2 leaves its CharSequence field untouched.
                            val text1 = entry.text1
                            if (text1 != null) {
                                entry.text1OfCharSequence = FinderText.highlight(text1, query)
                            }
                            val text2 = entry.text2
                            if (text2 != null) {
                                entry.text2OfCharSequence = FinderText.highlight(text2, query)
                            }
                            entries.add(entry)
                            // For categories 2 and 4, unless includeAll is set, at most 10 entries
                            // are kept; other categories take every item in the cursor.
                            if (entries.size >= 10 && ((category == 2 || category == 4) && !includeAll)) {
                                break
                            }
                            itemIndex++
                        }
                        // The container's elements are replaced, not appended to, by this object's
                        // entries.
                        appFinderContainer.mElements.clear()
                        appFinderContainer.mElements.addAll(entries)
                        containers.add(appFinderContainer)
                    } else {
                        Logger.i("QSB.NLPParse", "$component not in $sources")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.e("QSB.NLPParse", "search: $query error , parse error,the reason is ", e)
                }
            }
            // Each source returned by SearchWarmupTask.difference of the requested and matched
            // sets gets a container with only its component set and no elements, appended after
            // the parsed ones.
            for (source in SearchWarmupTask.difference(sources, matchedSources) as Set<String>) {
                val componentName = ComponentName.unflattenFromString(source)
                val appFinderContainer = AppFinderContainer()
                appFinderContainer.componentName = componentName
                appFinderContainer.component = componentName
                containers.add(appFinderContainer)
            }
            return containers
        }

        @JvmStatic
        fun getSearchCountryLanguageStrategy():Int {
            // The prefs object is cast to SharedPreferences, so any other type throws
            // ClassCastException; an absent key yields 0.
            val sharedPreferences = VocabularyConfig.instance.prefs as SharedPreferences
            return sharedPreferences.getInt("search_country_language_strategy", 0)
        }

        @JvmField
        var densityKey:String? = null

        /**
         * Read by isAutoDensityEnabled together with densityKey and densityMode.
         */
        @Volatile
        @JvmField
        var densityScale:Float = 0.0f

        @JvmField
        var densityMode:Int = 0

        @JvmStatic
        fun logAutoDensity(message:String) {
            // Messages go to Logcat under AutoDensity at debug level only while
            // isAutoDensityEnabled holds.
            if (isAutoDensityEnabled()) {
                Log.d("AutoDensity", message)
            }
        }

        @JvmStatic
        fun isAutoDensityEnabled():Boolean {
            // With the default scale of 0.0, a non-empty densityKey alone enables it; a negative
            // scale leaves densityMode above 0 as the only switch. Example: mode 0, scale 0.0, key
            // "x" gives true; mode 0, scale -1.0, key "x" gives false.
            return densityMode > 0 || (densityScale >= 0.0f && !TextUtils.isEmpty(densityKey))
        }

        /** FinderActivity's name for [setDecorFitsSystemWindows]. */
        @JvmStatic
        fun setDecorFitsSystemWindowsCompat(window: Window, decorFits: Boolean) = setDecorFitsSystemWindows(window, decorFits)

        @JvmStatic
        fun setDecorFitsSystemWindows(window: Window, decorFits: Boolean) {
            // From API 35 only the Window call is made. Below it, SYSTEM_UI_FLAG_LAYOUT_STABLE of
            // systemUiVisibility is cleared when the decor fits and set when it does not, before
            // the same Window call.
            if (Build.VERSION.SDK_INT >= 35) {
                window.setDecorFitsSystemWindows(decorFits)
            } else {
                val decorView = window.decorView
                val systemUiVisibility = decorView.systemUiVisibility
                // With decorFits true, a visibility holding LAYOUT_STABLE and other bits loses
                // only that bit; with false the bit is added and the others are kept.
                decorView.systemUiVisibility =
                    if (decorFits) systemUiVisibility and View.SYSTEM_UI_FLAG_LAYOUT_STABLE.inv() else systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                window.setDecorFitsSystemWindows(decorFits)
            }
        }

        @JvmStatic
        fun <T> singletonSet(element: T): Set<T> {
            // Collections.singleton returns an immutable one-element set; any call that changes it
            // throws UnsupportedOperationException.
            val set: Set<T> = Collections.singleton(element)
            return set
        }

        @JvmStatic
        fun encryptPccData(input:String):String {
            // All three settings must hold: the switch (default true), the local RAG switch equal
            // to 2, and the permission; otherwise an empty string returns before any session
            // check.
            var isSwitchOn = SearchPrefs.getSwitch("local_rag_setting_switch", true)
                    && SearchPrefs.getLocalRagSwitch() == 2
                    && SearchPrefs.isLocalRagPermissionOn()
            if (!isSwitchOn) {
                Logger.i("PccEngineService", "connectToPcc isSwitchOn is false")
                return ""
            }
            // Only whether a session exists and the input length are logged, never the text
            // itself.
            Logger.i("PccEngineService", "hasSession: ${!TextUtils.isEmpty(pccSessionId)},encryptData length: ${input.length}")
            // pccSessionId is shared companion state; until something stores a non-empty id, every
            // call returns an empty string.
            if (TextUtils.isEmpty(pccSessionId)) {
                return ""
            }
            return try {
                // The same charset encodes the input and decodes the result bytes.
                val charset = CharsetHolder.DEFAULT
                val byteArray = input.toByteArray(charset)
                // The bytes travel in an AdViewListener built with these arguments and go with the
                // session id to PlatformHelper.encryptData, whose returned data field is read back
                // as a nullable ByteArray.
                val sessionInfo = AdViewListener(18, false)
                sessionInfo.data = byteArray
                val encryptData = PlatformHelper.encryptData(pccSessionId, sessionInfo)
                val encryptResultBytearray = encryptData.data as ByteArray?
                val encryptResultString = if (encryptResultBytearray != null) {
                    String(encryptResultBytearray, charset)
                } else {
                    null
                }
                Logger.i("PccEngineService", "encryptResultString length:${encryptResultString?.length}")
                encryptResultString ?: ""
            } catch (e: Throwable) {
                ResultUtils.exceptionOrNull(Helpers.createFailure(e))?.let {
                    MessageBuilders.logError("encryptData error:", it.message, "PccEngineService")
                }
                ""
            }
        }

        /**
         * Mutable and settable from Java as a static field; encryptPccData reads it on each call
         * rather than caching it.
         */
        @JvmField
        var pccSessionId = ""

        @JvmField
        var pccLabel = ""
    }
}
