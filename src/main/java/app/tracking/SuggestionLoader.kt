package app.tracking

import android.app.Application
import android.content.Context
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.text.TextUtils
import android.util.SparseIntArray
import android.view.MenuItem
import executors.AppExecutors
import hosts.ContextHolder
import http.HttpClient
import http.RequestBuilder
import java.io.File
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import loaders.FileUriLoader
import logging.LogUtils
import menuwrap.MenuItemWrapper
import model.ModelLoader
import model.ModelLoaderFactory
import model.MultiModelLoaderFactory
import org.json.JSONException
import app.dispatch3.SystemEventReceiver
import searchcache.SuggestionCache
import simplecollections.ArrayMap
import stats.SearchStats
import suggestions.SuggestionsView
import supportmenu.WrappedMenuItem
import tasks.ReportTask

/**
 * One class serves several roles chosen by kind. primary and secondary are cast to a different
 * type in each role, so calling a method meant for another role throws ClassCastException.
 */
abstract class SuggestionLoader : ModelLoaderFactory<Uri, Any> {
    val kind: Int

    // What these two slots hold depends on [kind].
    var primary: Any? = null
    var secondary: Any? = null

    constructor(kind: Int, primary: Any?, secondary: Any?) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }

    /**
     * Event role: primary is the event name, and secondary is the parameter map that putParam and
     * send fill.
     */
    constructor(eventName: String) {
        kind = 0
        primary = eventName
        secondary = HashMap<Any?, Any?>()
    }

    /**
     * Kind 3 keeps two SparseIntArray caches. Every other kind starts with a String primary.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            3 -> {
                primary = SparseIntArray()
                secondary = SparseIntArray()
            }
            else -> primary = ""
        }
    }

    /**
     * primary holds the Context that wrapMenuItem and build read.
     */
    constructor(context: Context) {
        kind = 5
        primary = context
    }

    /**
     * Receiver role: secondary holds the ContextHolder that register and unregister use, and
     * primary later holds the receiver.
     */
    constructor(holder: ContextHolder) {
        kind = 4
        secondary = holder
    }

    /**
     * On the main thread, sending is moved to a background executor. On any other thread it runs
     * synchronously on the caller.
     */
    fun report(enabled: Boolean = true, single: Boolean = false) {
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            AppExecutors.background.execute(ReportTask(this, enabled, single))
        } else {
            send(single)
        }
    }

    abstract fun isEnabled(): Boolean

    abstract fun handle(value: Any?)

    /**
     * Unregistering a receiver that was never registered throws IllegalArgumentException, which is
     * ignored. primary is cleared either way.
     */
    open fun unregister() {
        val receiver = primary as SystemEventReceiver?
        if (receiver != null) {
            try {
                (secondary as ContextHolder).context.unregisterReceiver(receiver)
            } catch (e: IllegalArgumentException) {
                // The receiver was not registered.
            }
            primary = null
        }
    }

    abstract fun intentFilter(): IntentFilter

    abstract fun typeId(): Int

    abstract fun cacheKey(): String

    abstract fun commonParams(): Map<Any?, Any?>?

    abstract fun extraParams(): Map<Any?, Any?>?

    open fun wrapMenuItem(item: MenuItem): MenuItem {
        // Wrappers are cached per item in a lazily created map, so one item always maps to the
        // same wrapper. Other items are returned unchanged.
        if (item is WrappedMenuItem) {
            if (secondary as ArrayMap<Any?, Any?>? == null) {
                secondary = ArrayMap<Any?, Any?>(0)
            }
            var wrapped = (secondary as ArrayMap<Any?, Any?>)[item] as MenuItem?
            if (wrapped == null) {
                wrapped = MenuItemWrapper(primary as Context, item)
                (secondary as ArrayMap<Any?, Any?>).put(item, wrapped)
            }
            return wrapped
        }
        return item
    }

    /**
     * Returns the row of position. With spanCount 3 and sizes 2, 2, position 1 is in group 1
     * because 2 + 2 exceeds 3. Each call walks every earlier position.
     */
    open fun spanGroupIndex(position: Int, spanCount: Int): Int {
        val positionSpanSize = spanSize(position)
        var span = 0
        var group = 0
        for (i in 0 until position) {
            val size = spanSize(i)
            span += size
            if (span == spanCount) {
                group++
                span = 0
            } else if (span > spanCount) {
                // The item that overflowed starts the next row, so that row begins with its size.
                group++
                span = size
            }
        }
        return if (span + positionSpanSize > spanCount) group + 1 else group
    }

    /**
     * Returns the column where position starts, and a full-width item is always 0. With sizes 1,
     * 1, 2 and spanCount 3, position 2 would start at 2, but 2 + 2 exceeds 3, so it wraps to 0.
     */
    open fun spanIndex(position: Int, spanCount: Int): Int {
        val positionSpanSize = spanSize(position)
        if (positionSpanSize == spanCount) {
            return 0
        }
        var span = 0
        for (i in 0 until position) {
            val size = spanSize(i)
            span += size
            if (span == spanCount) {
                span = 0
            } else if (span > spanCount) {
                span = size
            }
        }
        if (positionSpanSize + span <= spanCount) {
            return span
        }
        return 0
    }

    abstract fun spanSize(position: Int): Int

    abstract fun buildQueryUrl(query: String): String

    abstract fun publishers(): ArrayList<EventPublisher>?

    abstract fun publisher(): EventPublisher?

    open fun clearSpanIndexCache() {
        (primary as SparseIntArray).clear()
    }

    abstract fun release()

    /**
     * The event role prints its parameter map.
     */
    override fun toString(): String {
        return when (kind) {
            0 -> (secondary as HashMap<*, *>).toString()
            else -> super.toString()
        }
    }

    @Throws(JSONException::class)
    abstract fun parseSuggestions(application: Application, text: String): ArrayList<Any?>

    /**
     * Factory role: primary is the Context, and secondary is the data Class given to both delegate
     * loaders.
     */
    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<Uri, Any> {
        val dataClass = secondary as Class<Any>
        val fileLoader = multiFactory.build(File::class.java, dataClass)
        val uriLoader = multiFactory.build(Uri::class.java, dataClass)
        val context = primary as Context
        return FileUriLoader(context, fileLoader, uriLoader, dataClass)
    }

    /**
     * Parameters stay in secondary across calls. Common and extra parameters are merged into the
     * same map every time.
     */
    open fun send(single: Boolean) {
        val common = commonParams()
        val params = secondary as HashMap<Any?, Any?>
        if (common != null && !common.isEmpty()) {
            params.putAll(common)
        }
        // Extra params are merged after the common ones, so they win on a key both provide.
        val extra = extraParams()
        if (extra != null && !extra.isEmpty()) {
            params.putAll(extra)
        }
        // Every key must be a CharSequence, because the loop below casts each one.
        val eventName = primary as String?
        for (entry in params.entries) {
            // Keys and values are inspected here, but the results are not used.
            Pattern.compile("[\t\n\r]").matcher(entry.key as CharSequence).find()
            val value = entry.value
            if (value is String && value.length != 0) {
                value.length
            }
        }
        if (isEnabled()) {
            // With single, only one publisher is used. Otherwise every publisher receives the same
            // map instance.
            if (single) {
                val publisher = publisher()
                if (publisher != null) {
                    publisher.publish(eventName, params)
                }
            } else {
                val publishers = publishers()
                if (publishers != null) {
                    for (publisher in publishers) {
                        publisher.publish(eventName, params)
                    }
                }
            }
        }
    }

    open fun putParam(key: String?, value: String) {
        // Empty values are skipped, which leaves any earlier value for the key in place.
        if (TextUtils.isEmpty(value)) {
            return
        }
        (secondary as HashMap<Any?, Any?>)[key] = value
    }

    open fun register() {
        // Runs first so the same receiver is never registered twice. It also clears primary, so a
        // new receiver is created.
        unregister()
        val filter = intentFilter()
        // An empty filter leaves nothing registered, because unregister has already run.
        if (filter.countActions() == 0) {
            return
        }
        if (primary as SystemEventReceiver? == null) {
            primary = SystemEventReceiver(this, 5)
        }
        (secondary as ContextHolder).context.registerReceiver(primary as SystemEventReceiver, filter)
    }

    companion object {
        private const val TAG = "AbsSuggestionLoader"

        @JvmStatic
        suspend fun loadSuggestions(
            loader: SuggestionLoader,
            application: Application,
            query: String,
            view: SuggestionsView
        ) {
            try {
                val url = loader.buildQueryUrl(query)
                LogUtils.i(TAG, "querySuggestWords Url : " + url)
                val builder = RequestBuilder()
                builder.url(url)
                val request = builder.build()
                val response = HttpClient().newCall(request).execute()
                // use closes the response even when parsing throws.
                response.use {
                    val body = it.body
                    val text = body?.string()
                    if (!TextUtils.isEmpty(text)) {
                        if (text != null) {
                            val suggestions = loader.parseSuggestions(application, text)
                            SearchStats.report(SearchStats.channel("WEB_SEARCH"), 12, "WEB_SEARCH", null)
                            // primary holds the latest query. A response for an older query is
                            // neither cached nor shown.
                            if (TextUtils.equals(query, loader.primary as String?)) {
                                SuggestionCache.put(loader.cacheKey(), query, suggestions)
                                withContext(Dispatchers.Main) {
                                    view.setSuggestions(suggestions)
                                }
                            }
                        }
                    } else {
                        view.setSuggestions(emptyList())
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // A failure shows an empty list only when the query is still the current one.
                if (TextUtils.equals(query, loader.primary as String?)) {
                    withContext(Dispatchers.Main) {
                        view.setSuggestions(emptyList())
                    }
                }
            }
        }
    }
}
