/*
 * Base for several loaders whose kind picks how the two untyped slots, primary and secondary, are
 * used: an event name with its parameter map, two SparseIntArray span caches, a Context with a
 * menu-wrapper cache or a Glide data class, a ContextHolder with a broadcast receiver, or the
 * current query for suggestion lookups. Subclasses supply the parameters, publishers, URL, parser
 * and span sizes. The methods cast the slots to the type their role expects, so calling one meant
 * for another kind can fail with a ClassCastException or act on the wrong data. Event reports
 * merge commonParams and extraParams into the map before publishing, and suggestions are fetched
 * over HTTP and delivered on the main thread.
 */
package app.tracking

import android.app.Application
import android.content.Context
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.text.TextUtils
import android.util.SparseIntArray
import android.view.MenuItem
import app.thread2.ThreadPools
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import androidx.collection.ArrayMap
import hosts.ContextHolder
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import android.os.ParcelFileDescriptor
import com.bumptech.glide.load.model.stream.QMediaStoreUriLoader
import logging.Logger
import androidx.appcompat.view.menu.MenuItemWrapperICS
import org.json.JSONException
import app.dispatch3.SystemEventReceiver
import searchcache.SuggestionCache
import stats.SearchStats
import search.callback.SearchResultListener
import androidx.core.internal.view.SupportMenuItem

abstract class SuggestionLoader : ModelLoaderFactory<Uri, Any> {
    val kind: Int

    // What these two slots hold depends on [kind].
    var primary: Any? = null
    /**
     * Stores into target; the constructors set it in their bodies, after target's own initializer
     * has run, so the value they give is kept.
     */
    var secondary: Any?
        get() = target
        set(value) { target = value }

    constructor(kind: Int, primary: Any?, secondary: Any?) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }

    /**
     * Event-report role (kind 0): primary is the event name and secondary the parameter map that
     * put, putParam and send fill.
     */
    constructor(eventName: String) {
        kind = 0
        primary = eventName
        secondary = HashMap<Any?, Any?>()
    }

    /**
     * Kind 3 gets two empty SparseIntArrays; every other kind starts with an empty-string primary
     * and a null secondary.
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
     * Kind 5: primary holds the Context used by wrapMenuItem, and secondary stays null until the
     * first item is wrapped.
     */
    constructor(context: Context) {
        kind = 5
        primary = context
    }

    /**
     * Kind 4: secondary holds the ContextHolder whose context registers and unregisters the
     * receiver kept in primary.
     */
    constructor(holder: ContextHolder) {
        kind = 4
        secondary = holder
    }

    /**
     * On the main thread, send is handed to the background executor and runs later; on any other
     * thread it runs synchronously on the caller's thread.
     */
    fun report(enabled: Boolean = true, single: Boolean = false) {
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            ThreadPools.backgroundExecutor.execute { send(single) }
        } else {
            send(single)
        }
    }

    abstract fun isEnabled(): Boolean

    /** The name callers use for report(); immediately changes nothing. */
    fun updateOnMainThread(immediately: Boolean = false) = report()

    open fun handle(value: Any?) {}

    /**
     * Clears primary afterwards so the next register builds a fresh receiver; if the receiver was
     * never registered, unregisterReceiver throws IllegalArgumentException, which is swallowed.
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

    /**
     * The default filter has no actions, which makes register return without registering anything.
     */
    open fun intentFilter(): IntentFilter = IntentFilter()

    /** Called by the receiver that register() sets up when one of intentFilter()'s broadcasts arrives. */
    open fun reset() {}

    open fun typeId(): Int = 0

    open fun cacheKey(): String = ""

    abstract fun commonParams(): Map<Any?, Any?>?

    abstract fun extraParams(): Map<Any?, Any?>?

    open fun wrapMenuItem(item: MenuItem): MenuItem {
        // Only SupportMenuItem instances are wrapped; the ArrayMap in secondary maps each one to
        // its MenuItemWrapperICS so repeated calls return the same wrapper, while other items pass
        // through unchanged.
        if (item is SupportMenuItem) {
            if (secondary as ArrayMap<Any?, Any?>? == null) {
                secondary = ArrayMap<Any?, Any?>(0)
            }
            var wrapped = (secondary as ArrayMap<Any?, Any?>)[item] as MenuItem?
            if (wrapped == null) {
                wrapped = MenuItemWrapperICS(primary as Context, item)
                (secondary as ArrayMap<Any?, Any?>).put(item, wrapped)
            }
            return wrapped
        }
        return item
    }

    /**
     * Walks the items before position, adding up their span sizes and starting a new group when a
     * row fills exactly or overflows, in which case the overflowing item opens the new row. With
     * spanCount 3 and sizes 2, 2, 1, item 2 is in group 1: item 1 overflows into row 1 with span
     * 2, and 2 + 1 still fits. With the default size of 1 the result is position / spanCount, e.g.
     * 7 / 3 = 2.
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
                group++
                span = size
            }
        }
        // The item itself moves to the next group if it does not fit in what is left of the
        // current row.
        return if (span + positionSpanSize > spanCount) group + 1 else group
    }

    /**
     * Same row walk as spanGroupIndex, but returns the column where the item starts. With
     * spanCount 3 and sizes 2, 2, 1, item 2 starts at column 2, while item 1 (size 2) does not fit
     * after column 2 and so starts a new row at column 0.
     */
    open fun spanIndex(position: Int, spanCount: Int): Int {
        val positionSpanSize = spanSize(position)
        // An item that spans the whole row starts at column 0, and the earlier items are not
        // walked.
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

    /**
     * Each item takes one span unless a subclass overrides this; both span methods call it once
     * per earlier item, so their cost grows linearly with position.
     */
    open fun spanSize(position: Int): Int = 1

    open fun buildQueryUrl(query: String): String = ""

    abstract fun publishers(): ArrayList<EventPublisher>?

    abstract fun publisher(): EventPublisher?

    open fun clearSpanIndexCache() {
        (primary as SparseIntArray).clear()
    }

    open fun release() {}

    override fun teardown() {}

    override fun toString(): String {
        return when (kind) {
            // Kind 0 prints the parameter map.
            0 -> (secondary as HashMap<*, *>).toString()
            else -> super.toString()
        }
    }

    @Throws(JSONException::class)
    open fun parseSuggestions(application: Application, text: String): ArrayList<Any?> = ArrayList()

    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<Uri, Any> {
        // Expects the three-argument constructor with a Context in primary and the requested data
        // Class in secondary; the ParcelFileDescriptor class gets the file-descriptor factory and
        // any other class gets the input-stream one.
        val dataClass = secondary as Class<Any>
        val context = primary as Context
        // Glide's own loader picks the file loader for file URIs and the URI loader for the rest.
        val factory: ModelLoaderFactory<Uri, *> = if (dataClass == ParcelFileDescriptor::class.java) {
            QMediaStoreUriLoader.FileDescriptorFactory(context)
        } else {
            QMediaStoreUriLoader.InputStreamFactory(context)
        }
        return factory.build(multiFactory) as ModelLoader<Uri, Any>
    }

    /**
     * Merges commonParams, then extraParams, into the parameter map in place, so on a duplicate
     * key the extra value wins and the merged entries stay in the map for later sends. When
     * isEnabled is false nothing is published, though the merge has already happened. With single,
     * only publisher() receives the event; otherwise each publisher in publishers() does, and a
     * null result publishes nothing.
     */
    open fun send(single: Boolean) {
        val common = commonParams()
        val params = secondary as HashMap<String, Any?>
        if (common != null && !common.isEmpty()) {
            params.putAll(common as Map<String, Any?>)
        }
        val extra = extraParams()
        if (extra != null && !extra.isEmpty()) {
            params.putAll(extra as Map<String, Any?>)
        }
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

    /** The event role's parameter map (secondary). */
    @Suppress("UNCHECKED_CAST")
    val params: HashMap<String, Any?>
        get() = secondary as HashMap<String, Any?>

    /** The second slot's field (secondary), as the Java event reports read it. */
    @JvmField
    var target: Any? = null

    /** Sets one event parameter to any value, an empty one too. */
    fun put(key: String?, value: Any?) {
        (secondary as HashMap<Any?, Any?>)[key] = value
    }

    /**
     * Unlike put, a null or empty value is dropped and any earlier value for the key stays.
     */
    open fun putParam(key: String?, value: String?) {
        if (TextUtils.isEmpty(value)) {
            return
        }
        (secondary as HashMap<Any?, Any?>)[key] = value
    }

    /**
     * Unregisters first, so this loader never has two of its receivers registered through this
     * method; with no actions in intentFilter() it stops there and leaves primary null. The
     * receiver is created lazily and kept in primary for unregister.
     */
    open fun register() {
        unregister()
        val filter = intentFilter()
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

        /** The $default form of report(enabled, single): mask bit 1 means enabled = true, bit 2 single = false. */
        @JvmStatic
        fun updateOnMainThread(loader: SuggestionLoader, enabled: Boolean, single: Boolean, mask: Int) =
            loader.report(if (mask and 1 != 0) true else enabled, if (mask and 2 != 0) false else single)

        /**
         * Runs the blocking OkHttp call on the caller's dispatcher and hands results to view on
         * the main thread. primary must hold the latest query: results are cached and shown only
         * while it still equals query, so a response for an older query is parsed and counted in
         * SearchStats but then dropped. An empty body, a JSONException from parsing or any network
         * error shows an empty list instead, again only for the current query.
         */
        @JvmStatic
        suspend fun loadSuggestions(
            loader: SuggestionLoader,
            application: Application,
            query: String,
            view: SearchResultListener
        ) {
            try {
                val url = loader.buildQueryUrl(query)
                Logger.info(TAG, "querySuggestWords Url : " + url)
                val builder = Request.Builder()
                builder.url(url)
                val request = builder.build()
                val response = OkHttpClient().newCall(request).execute()
                // use closes the response even when parsing throws.
                response.use {
                    val body = it.body
                    val text = body?.string()
                    if (!TextUtils.isEmpty(text)) {
                        if (text != null) {
                            val suggestions = loader.parseSuggestions(application, text)
                            SearchStats.report(SearchStats.channel("WEB_SEARCH"), 12, "WEB_SEARCH", null)
                            if (TextUtils.equals(query, loader.primary as String?)) {
                                SuggestionCache.put(loader.cacheKey(), query, suggestions)
                                withContext(Dispatchers.Main) {
                                    view.setSuggestions(suggestions)
                                }
                            }
                        }
                    } else if (TextUtils.equals(query, loader.primary as String?)) {
                        withContext(Dispatchers.Main) {
                            view.setSuggestions(emptyList<Any?>())
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                if (TextUtils.equals(query, loader.primary as String?)) {
                    withContext(Dispatchers.Main) {
                        view.setSuggestions(emptyList<Any?>())
                    }
                }
            }
        }
    }
}
