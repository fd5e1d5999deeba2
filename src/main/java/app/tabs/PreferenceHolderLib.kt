/*
 * Holds one of several unrelated objects in a single class, chosen by the constructor: the kind
 * number it sets decides what the shared slots target, state, owner and flag hold. Kinds 0 and 1
 * are cache-entry editors (abort, commit, detach, getFile, newSink), kind 2 a network response
 * with its headers, kind 4 per-table observer counts (onAdded, onRemoved), kind 5 the Glide
 * registry supplier (get), kind 8 a Custom Tabs intent builder (buildTabIntent), kind 9 a string
 * preference (readValue, writeValue) and kind 12 a news-load callback. No method checks kind; each
 * casts the slots, so it works only on the kind whose constructor filled them in that shape.
 */
package app.tabs

import android.app.ActivityOptions
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Trace
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.activity.x_2
import app.browser.BrowserLocales
import app.browser.BrowserSession
import app.browser.OptionsApi34
import app.browser.OptionsFactory
import app.cache.FaultHidingSink
import app.cache.JournalCache
import app.cache.JournalEntry
import app.check.StringChecks
import app.colors.ColorParams
import app.connectivity.ConnectivityCallback
import app.core.DefaultValues
import app.core.PreferenceStore
import app.feed.FeedState
import app.images.ImageSizer
import app.keys.KeyValueMap
import app.links.LinkHandler
import app.markup.MarkupRenderer
import app.markup.Plugin
import app.markup.RenderConfig
import app.markupcore.CorePlugin
import app.markupcore.Theme
import app.metadata.MetadataStore
import app.modules.GeneratedModule
import app.net.Header
import app.net.ImageCallback
import app.net.ImageTask
import app.news.NewsCallback
import app.news.NewsListFragment
import app.news.NewsQuery
import app.parser.ParserBuilder
import app.spans.SpanRegistry
import app.styles.StyleDefaults
import app.supply.LazySupplier
import app.support.LaunchRequest
import app.support.ParserHolder
import app.task.CacheFailureHandler
import app.toast.ToastHelper
import app.visitor.SpanFactories
import app.visitor.VisitorConfig
import com.bumptech.glide.manager.m_2
import com.bumptech.glide.manager.n_2
import com.google.android.gms.internal.measurement.K1_2
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.NewsDataResult
import okio.Sink
import okio.blackholeSink
import okio.sink
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Collections
import java.util.TreeMap
import java.util.concurrent.atomic.AtomicMarkableReference
import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.locks.ReentrantLock

/**
 * The kinds of PreferenceHolder that nothing in the app creates or calls, kept whole and left out
 * of the build: copies of library internals (a disk-cache editor, a Volley response, the Glide
 * registry supplier, Room's table observer counts, a Custom Tabs intent builder, Markwon's builder),
 * a preference value and a news-load callback. PreferenceHolder keeps the markdown-builder kind.
 */
class PreferenceHolder : LazySupplier<Any?>, NewsCallback {

    /**
     * Kind 9: target holds the validated key and owner the store; state caches the value once
     * readValue has loaded it, and flag records that it did.
     */
    constructor(store: PreferenceStore, key: String) {
        kind = 9
        owner = store
        StringChecks.validate(key)
        target = key
    }

    /**
     * Kind 7: the uri goes to target, name to state and type to owner; the last argument is not
     * kept.
     */
    constructor(uri: Uri, name: String?, type: String?, flag: Boolean, extra: Boolean) {
        kind = 7
        target = uri
        state = name
        owner = type
        this.flag = flag
    }

    /**
     * Kind 3 holding a bitmap and its callback, with owner left null.
     */
    constructor(bitmap: Bitmap, callback: ImageCallback) {
        kind = 3
        flag = false
        target = bitmap
        state = callback
        owner = null
    }

    /**
     * Also kind 3, but holding only the task in owner, with target and state null.
     */
    constructor(task: ImageTask) {
        kind = 3
        flag = false
        target = null
        state = null
        owner = task
    }

    /**
     * Kind 5: get() hands these three slots to x_2.i.
     */
    constructor(glide: com.bumptech.glide.Glide, modules: List<*>, module: GeneratedModule) {
        kind = 5
        target = glide
        state = modules
        owner = module
    }

    /**
     * Kind 2: a response body in target, its header map in state, and the header list in owner
     * wrapped read-only; flag is the not-modified marker.
     */
    constructor(data: ByteArray?, headers: Map<String, String>?, allHeaders: List<Header>?, notModified: Boolean) {
        kind = 2
        target = data
        state = headers
        if (allHeaders == null) {
            owner = null
        } else {
            owner = Collections.unmodifiableList(allHeaders)
        }
        flag = notModified
    }

    /**
     * status and time are not kept; the map comes from the list, e.g. [("Content-Type","a"),
     * ("content-type","b")] gives one entry holding "b".
     */
    constructor(status: Int, data: ByteArray?, notModified: Boolean, time: Long, allHeaders: List<Header>?) :
        this(data, headerMap(allHeaders), allHeaders, notModified)

    /**
     * Kind 6: owner is an n_2 made with this holder and 0, state the callback and target the
     * monitor.
     */
    constructor(callback: ConnectivityCallback, monitor: m_2) {
        kind = 6
        owner = n_2(this, 0)
        state = callback
        target = monitor
    }

    /**
     * Builds the header list from the map, in the map's entry order, with not-modified false.
     */
    constructor(headers: Map<String, String>?, data: ByteArray?) :
        this(data, headers, headerList(headers), false)

    /**
     * Kind 11: target wraps a KeyValueMap of 8192 entries when large, else 1024, in an unmarked
     * AtomicMarkableReference; state starts as an empty AtomicReference.
     */
    constructor(store: MetadataStore, large: Boolean) {
        kind = 11
        owner = store
        state = AtomicReference<Any?>(null)
        flag = large
        val keys = KeyValueMap(if (large) 8192 else 1024)
        target = AtomicMarkableReference(keys, false)
    }

    /**
     * Kind 4: owner keeps one observer count per table id, state one boolean per id, and the lock
     * in target guards the counts.
     */
    constructor(size: Int) {
        kind = 4
        target = ReentrantLock()
        owner = LongArray(size)
        state = BooleanArray(size)
    }

    /**
     * Kind 8 with a VIEW intent; flag true becomes the instant-apps extra in buildTabIntent.
     */
    constructor() {
        kind = 8
        target = Intent("android.intent.action.VIEW")
        state = ColorParams(22)
        flag = true
    }

    /**
     * When a session is given, the intent is pinned to the session's package and carries its
     * binder under the SESSION extra, so buildTabIntent keeps it instead of adding a null binder.
     */
    constructor(session: BrowserSession?) {
        kind = 8
        target = Intent("android.intent.action.VIEW")
        state = ColorParams(22)
        flag = true
        if (session != null) {
            (target as Intent).setPackage(session.componentName.packageName)
            val binder = session.binder
            val bundle = Bundle()
            bundle.putBinder("android.support.customtabs.extra.SESSION", binder)
            (target as Intent).putExtras(bundle)
        }
    }

    /**
     * Kind 0: an editor of a DiskCache entry; state tracks which values were written, and exists
     * only for an entry that is not readable yet.
     */
    constructor(cache: DiskCache, entry: CacheEntry) {
        kind = 0
        owner = cache
        target = entry
        state = if (entry.readable) null else BooleanArray(cache.valueCount)
    }

    /**
     * Kind 1: the same for a JournalCache entry of two values; flag later marks the editor as
     * finished.
     */
    constructor(cache: JournalCache, entry: JournalEntry) {
        kind = 1
        owner = cache
        target = entry
        state = if (entry.readable) null else BooleanArray(2)
    }

    /**
     * Kind 12: flag is the append (load-more) request, state the query, owner the context used for
     * the toast.
     */
    constructor(fragment: NewsListFragment, query: NewsQuery?, append: Boolean, context: Context) {
        kind = 12
        target = fragment
        state = query
        flag = append
        owner = context
    }

    /**
     * Only a fragment that is attached, has a view and is not detached is updated; a
     * shopping-channel load with a query first clears FeedState, and each success counts one page
     * before showing the result.
     */
    override fun onSuccess(result: NewsDataResult, time: Long) {
        val fragment = target as NewsListFragment
        if (fragment.isAdded && fragment.view != null && !fragment.isDetached) {
            fragment.isLoading = false
            if (fragment.mCurChannel == "shopping" && state as NewsQuery? != null) {
                FeedState.hasMore = false
                FeedState.items = emptyList()
            }
            val binding = fragment.binding
            if (binding != null) {
                binding.loadingView.visibility = View.GONE
            }
            fragment.pageCount++
            fragment.showResult(result, flag)
        }
    }

    @Throws(IOException::class)
    fun abort() {
        // Kind 0 hands the failed edit to DiskCache; every other kind is treated as a JournalCache
        // editor, where check(!flag) throws on a second abort or commit, and the edit is completed
        // only while this is still the entry's editor.
        when (kind) {
            0 -> DiskCache.completeEdit(owner as DiskCache, this, false)
            else -> {
                val cache = owner as JournalCache
                synchronized(cache) {
                    check(!flag)
                    if ((target as JournalEntry).currentEditor == this) {
                        cache.completeEdit(this, false)
                    }
                    flag = true
                }
            }
        }
    }

    /**
     * Builds the launch request from the intent: it fills in the session, instant-apps,
     * share-state and Accept-Language extras, then adds activity options on API 34 and up.
     */
    fun buildTabIntent(): LaunchRequest {
        val intent = target as Intent
        val hasSession = intent.hasExtra("android.support.customtabs.extra.SESSION")
        val noOptions: Bundle? = null
        // Without a session binder the SESSION extra is still put, with a null binder.
        if (!hasSession) {
            val sessionBundle = Bundle()
            sessionBundle.putBinder("android.support.customtabs.extra.SESSION", null)
            intent.putExtras(sessionBundle)
        }
        intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", flag)
        (state as ColorParams).javaClass
        intent.putExtras(Bundle())
        intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0)
        val sdk = Build.VERSION.SDK_INT
        val languages = BrowserLocales.acceptLanguage()
        // The browser's Accept-Language is added only when the locales give one and the headers
        // bundle doesn't have it already, so a header set by the caller wins.
        if (!TextUtils.isEmpty(languages)) {
            val headers: Bundle = if (intent.hasExtra("com.android.browser.headers")) {
                intent.getBundleExtra("com.android.browser.headers")!!
            } else {
                Bundle()
            }
            if (!headers.containsKey("Accept-Language")) {
                headers.putString("Accept-Language", languages)
                intent.putExtra("com.android.browser.headers", headers)
            }
        }
        // On API 34 and up, options are created once if missing and then configured; below that
        // owner stays as it was, often null, giving a null options bundle.
        if (sdk >= 34) {
            if (owner as ActivityOptions? == null) {
                owner = OptionsFactory.create()
            }
            OptionsApi34.configure(owner as ActivityOptions, false)
        }
        val options = owner as ActivityOptions?
        val optionsBundle = if (options != null) options.toBundle() else noOptions
        return LaunchRequest(20, intent, optionsBundle, false)
    }

    /**
     * Orders the plugins, builds the theme and render config from them and returns the renderer;
     * an empty plugin list throws.
     */
    fun build(): MarkupRenderer {
        val plugins = state as ArrayList<Plugin>
        if (plugins.isEmpty()) {
            throw IllegalStateException("No plugins were added to this builder. Use #usePlugin method to add them")
        }
        val size = plugins.size
        val ordered = ArrayList<Plugin>(size)
        val visiting = HashSet<Plugin>(3)
        // Each plugin is taken once; core plugins are moved to the front and the others keep their
        // order, e.g. [A, Core, B] becomes [Core, A, B].
        for (plugin in plugins) {
            if (!ordered.contains(plugin)) {
                if (visiting.contains(plugin)) {
                    throw IllegalStateException("Cyclic dependency chain found: $visiting")
                }
                visiting.add(plugin)
                plugin.javaClass
                visiting.remove(plugin)
                if (!ordered.contains(plugin)) {
                    // Core plugins go first.
                    if (CorePlugin::class.java.isAssignableFrom(plugin.javaClass)) {
                        ordered.add(0, plugin)
                        continue
                    }
                    ordered.add(plugin)
                }
            }
        }
        // Theme sizes are dp turned into pixels, rounded by adding 0.5 before truncating; at
        // density 2.75 medium is 22, large 66, small 11 and line thickness 3.
        val parser = ParserBuilder(20)
        val density = (target as Context).resources.displayMetrics.density
        val theme = Theme()
        theme.borderThickness = -1
        theme.innerPadding = -1
        theme.mediumSpacing = (8 * density + 0.5f).toInt()
        theme.largeSpacing = (24 * density + 0.5f).toInt()
        theme.smallSpacing = (4 * density + 0.5f).toInt()
        theme.lineThickness = (1 * density + 0.5f).toInt()
        theme.borderThickness = (1 * density + 0.5f).toInt()
        theme.innerPadding = (4 * density + 0.5f).toInt()
        val config = RenderConfig()
        val visitor = VisitorConfig(9)
        val spans = SpanRegistry(1)
        // Plugins configure parser, config, visitor and spans in the sorted order, so core plugins
        // run first.
        for (plugin in ordered) {
            plugin.configureParser(parser)
            plugin.configureConfig(config)
            plugin.configureVisitor(visitor)
            plugin.configureSpans(spans)
        }
        // The renderer gets a copy of the theme's six sizes, not the object the plugins saw.
        val themeCopy = Theme()
        themeCopy.largeSpacing = theme.largeSpacing
        themeCopy.smallSpacing = theme.smallSpacing
        themeCopy.lineThickness = theme.lineThickness
        themeCopy.mediumSpacing = theme.mediumSpacing
        themeCopy.borderThickness = theme.borderThickness
        themeCopy.innerPadding = theme.innerPadding
        val factories = Collections.unmodifiableMap(spans.factories)
        val spanFactories = SpanFactories(factories)
        config.theme = themeCopy
        config.spanFactories = spanFactories
        // Each default below is filled in only when no plugin has set it.
        if (config.linkHandler == null) {
            config.linkHandler = LinkHandler()
        }
        if (config.imageSizer == null) {
            config.imageSizer = ImageSizer(6)
        }
        if (config.defaults == null) {
            config.defaults = DefaultValues(5)
        }
        if (config.styles == null) {
            config.styles = StyleDefaults(4, false)
        }
        if (config.hints == null) {
            config.hints = io.sentry.hints.i_2(3)
        }
        // The renderer receives a separate config that copies every field set above.
        val configCopy = RenderConfig()
        configCopy.theme = config.theme
        configCopy.linkHandler = config.linkHandler
        configCopy.imageSizer = config.imageSizer
        configCopy.defaults = config.defaults
        configCopy.styles = config.styles
        configCopy.hints = config.hints
        configCopy.spanFactories = config.spanFactories
        val renderProps = io.sentry.internal.debugmeta.c_2(23, visitor, configCopy, false)
        val parserHolder = ParserHolder(parser)
        val pluginList = Collections.unmodifiableList(ordered)
        // flag and owner supply the renderer's append setting and text buffer type.
        val append = flag
        val bufferType = owner as TextView.BufferType
        return MarkupRenderer(bufferType, parserHolder, renderProps, pluginList, append)
    }

    /**
     * Like abort's journal path, but completes the edit as a success; a second commit or abort
     * fails check(!flag).
     */
    fun commit() {
        val cache = owner as JournalCache
        synchronized(cache) {
            check(!flag)
            if ((target as JournalEntry).currentEditor == this) {
                cache.completeEdit(this, true)
            }
            flag = true
        }
    }

    /**
     * A failed load-more only resets the loading-more state; otherwise the shopping channel shows
     * the empty view, plus a toast for code 1001 with a query, and any channel with no items shows
     * it too.
     */
    override fun onFailure(code: Int) {
        val fragment = target as NewsListFragment
        if (fragment.isAdded && fragment.view != null && !fragment.isDetached) {
            fragment.isLoading = false
            val binding = fragment.binding
            if (binding != null) {
                binding.loadingView.visibility = View.GONE
            }
            if (flag) {
                fragment.adapter.setLoadingMore(false)
                fragment.loadingMore = false
                return
            }
            if (fragment.mCurChannel == "shopping") {
                if (code == 1001 && state as NewsQuery? != null) {
                    ToastHelper.state
                    val context = owner as Context
                    val text = context.resources.getText(2131952853)
                    Toast.makeText(context.applicationContext, text, Toast.LENGTH_SHORT).show()
                }
                Log.e("NewsListFragment", "onFailure: ")
                NewsListFragment.showEmptyView(fragment)
            }
            if (fragment.items.isEmpty()) {
                NewsListFragment.showEmptyView(fragment)
            }
        }
    }

    /**
     * Only the current editor acts: on a closed cache its edit is completed as failed at once,
     * otherwise the entry is marked zombie.
     */
    fun detach() {
        val entry = target as JournalEntry
        if (entry.currentEditor == this) {
            val cache = owner as JournalCache
            if (cache.closed) {
                cache.completeEdit(this, false)
            } else {
                entry.zombie = true
            }
        }
    }

    /**
     * flag guards re-entry, so a nested get during the build throws; finally clears it and ends
     * the trace section even when the build throws.
     */
    override fun get(): Any? {
        if (flag) {
            throw IllegalStateException("Recursive Registry initialization! In your AppGlideModule and LibraryGlideModules, Make sure you're using the provided Registry rather calling glide.getRegistry()!")
        }
        Trace.beginSection(io.sentry.config.a.D("Glide registry"))
        flag = true
        try {
            return x_2.i(target as com.bumptech.glide.Glide, state as List<*>, owner as GeneratedModule)
        } finally {
            flag = false
            Trace.endSection()
        }
    }

    /**
     * Only the entry's current editor may ask, else IllegalStateException; value 0 is marked
     * written for a new entry and the cache directory is created before clean file 0 is returned.
     */
    fun getFile(): File {
        val file = synchronized(owner as DiskCache) {
            val entry = target as CacheEntry
            if (entry.currentEditor !== this) {
                throw IllegalStateException()
            }
            if (!entry.readable) {
                (state as BooleanArray)[0] = true
            }
            val cleanFile = entry.cleanFiles[0]
            (owner as DiskCache).directory.mkdirs()
            cleanFile
        }
        return file
    }

    /**
     * After the editor finished, check(!flag) throws; an editor that is no longer current gets a
     * blackhole sink, and so does one whose file can't be opened even after creating its parent
     * directories.
     */
    fun newSink(index: Int): Sink {
        val cache = owner as JournalCache
        synchronized(cache) {
            check(!flag)
            val entry = target as JournalEntry
            if (entry.currentEditor == this) {
                if (!entry.readable) {
                    val written = state as BooleanArray?
                    written!![index] = true
                }
                val file = entry.cleanFiles[index]
                val sink = try {
                    try {
                        file.sink()
                    } catch (e: FileNotFoundException) {
                        file.parentFile.mkdirs()
                        file.sink()
                    }
                } catch (e: FileNotFoundException) {
                    return blackholeSink()
                }
                // Write errors of the real sink go to a CacheFailureHandler made with 1, the cache
                // and this editor.
                return FaultHidingSink(sink, CacheFailureHandler(1, cache, this))
            }
            return blackholeSink()
        }
    }

    /**
     * Returns true when any table's count goes from 0 to 1; ids [3, 3] on a zero count change it
     * 0→1 then 1→2, reporting true once. flag is set on a change and not cleared here.
     */
    fun onAdded(tableIds: IntArray): Boolean {
        val lock = target as ReentrantLock
        lock.lock()
        var changed: Boolean
        try {
            changed = false
            for (tableId in tableIds) {
                if ((owner as LongArray)[tableId]++ == 0L) {
                    changed = true
                    flag = true
                }
            }
        } finally {
            lock.unlock()
        }
        return changed
    }

    /**
     * Mirror of onAdded: true when any count falls from 1 to 0.
     */
    fun onRemoved(tableIds: IntArray): Boolean {
        val lock = target as ReentrantLock
        lock.lock()
        var changed: Boolean
        try {
            changed = false
            for (tableId in tableIds) {
                if ((owner as LongArray)[tableId]-- == 1L) {
                    changed = true
                    flag = true
                }
            }
        } finally {
            lock.unlock()
        }
        return changed
    }

    /**
     * Each create method reads K1_2.g, then makes a K1_2 from this holder, the name, the default
     * and a per-type number (0, 3 or 2).
     */
    fun createLong(defaultValue: Long, name: String): K1_2 {
        K1_2.g
        return K1_2(this, name, defaultValue, 0)
    }

    fun createString(name: String, defaultValue: String): K1_2 {
        K1_2.g
        return K1_2(this, name, defaultValue, 3)
    }

    fun createBoolean(name: String, defaultValue: Boolean): K1_2 {
        K1_2.g
        return K1_2(this, name, defaultValue, 2)
    }

    /**
     * The preference is read only on the first call; later calls return the cached value, null
     * included, without reading the store again.
     */
    fun readValue(): String? {
        if (!flag) {
            flag = true
            state = (owner as PreferenceStore).getPreferences().getString(target as String, null)
        }
        return state as String?
    }

    /**
     * apply() saves in the background while state is updated at once; flag is left unchanged, so a
     * first readValue still goes to the store.
     */
    fun writeValue(value: String?) {
        val editor = (owner as PreferenceStore).getPreferences().edit()
        editor.putString(target as String, value)
        editor.apply()
        state = value
    }

    companion object {
        /**
         * null gives null and an empty list an empty map; otherwise names match case-insensitively
         * and a later duplicate overwrites an earlier one.
         */
        private fun headerMap(list: List<Header>?): Map<String, String>? {
            if (list == null) {
                return null
            } else if (list.isEmpty()) {
                return Collections.emptyMap()
            }
            val map = TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER)
            for (header in list) {
                map[header.name] = header.value
            }
            return map
        }

        /**
         * null gives null and an empty map an empty list; otherwise one Header per entry, in the
         * map's order.
         */
        private fun headerList(map: Map<String, String>?): List<Header>? {
            if (map == null) {
                return null
            } else if (map.isEmpty()) {
                return Collections.emptyList()
            }
            val list = ArrayList<Header>(map.size)
            for (entry in map.entries) {
                list.add(Header(entry.key, entry.value))
            }
            return list
        }
    }
}
