/*
 * Declares twelve library interfaces on one class. Where behaviour varies, the kind passed in
 * picks it. Time comes from the system clock, and transforms pass values through. Factories hand
 * out fresh pool entries, concurrent sorted maps and ObjectBox shortcut cursors. The value
 * supplier reads one of several measurement flags by kind. Apart from kind, no method keeps state
 * between calls, so the methods can be called in any order. The companion builds the default
 * search source list and runs two size checks against a scaled sum.
 */
package app.search.config

import android.text.TextUtils
import android.util.Log
import app.cache.CacheKey
import app.cache.FileCache
import app.common.Capability
import report.AppReportHelper
import app.dispatch2.AppUtils
import app.environment.SearchEnvironment
import app.factory.ItemFactory
import app.finder.dispatch.SearchableSourceRegistry
import app.local.LocalAppSource
import app.pool.PoolEntry
import app.provider.ProviderSource
import app.query.QueryTypeChecker
import app.recycle.Resetter
import app.remote.RemoteSource
import app.result.ResultCategory
import app.screen.ScreenTracker
import app.search.config2.SearchPrefs
import app.search.config2.VocabularyConfig
import app.search.util.AppSearchUtils
import app.session.SearchState
import app.search.base.AppLaunchTarget
import app.state.SearchStateHolder
import app.store.CursorCreator
import app.supplier.ValueSupplier
import app.support.CacheKeyUpdater
import app.support.TimeSource
import app.tracking.InvalidQueryEvent
import app.tracking.ResultClickEvent
import app.tracking.SearchIntentTracker
import app.cache.base.InstallationIds
import app.transform.IdentityTransform
import app.vocabulary.sync.VocabularyRequestApi
import app.writer.CacheWriter
import com.google.android.gms.internal.measurement.L2_2
import com.google.android.gms.internal.measurement.N2_2
import com.google.android.gms.internal.measurement.a4_2
import com.google.android.gms.internal.measurement.c4_2
import com.google.firebase.components.MultiKindInsetsListener
import com.google.gson.internal.ObjectConstructor
import com.mi.appfinder.ui.config.remote.ConfigUpdater
import com.mi.appfinder.ui.config.remote.RemoteConfig
import com.mi.appfinder.ui.globalsearch.searchable.SearchableSourceManager
import io.branch.search.sesame_lite.internal.ShortcutEntityCursor
import io.objectbox.BoxStore
import io.objectbox.Cursor
import io.objectbox.Transaction
import io.sentry.MixedUiHelper
import java.io.File
import java.security.MessageDigest
import java.util.TreeSet
import java.util.concurrent.ConcurrentSkipListMap
import v4.TaskCallback
import v4.TaskResult
import logging.Logger

/**
 * Left out of the build (README): the library roles of SearchRemoteConfig (a
 * disk cache that holds nothing, a clock, pool and cursor factories, the Crashlytics settings callback,
 * measurement flags) and three never-called companion helpers, moved here unchanged; the tree creates
 * SearchRemoteConfig only as a remote-config updater.
 */
class SearchRemoteConfigKindsLib(@JvmField val kind: Int) : FileCache, TimeSource, IdentityTransform, ItemFactory, Resetter,
    CursorCreator, CacheKeyUpdater, ValueSupplier, ObjectConstructor<Any>, ConfigUpdater, TaskCallback, Capability {

    override fun now(): Long {
        return System.currentTimeMillis()
    }

    override fun apply(value: Any?): Any? {
        return value
    }

    /**
     * Each call hands out a new PoolEntry, so callers never share an entry through this factory.
     */
    override fun create(): Any {
        return PoolEntry()
    }

    override fun put(key: CacheKey, writer: CacheWriter) {}

    /**
     * Returns a new empty thread-safe sorted map on every call, so each constructed object owns
     * its own map.
     */
    override fun construct(): Any {
        return ConcurrentSkipListMap<Any, Any>()
    }

    override fun get(key: CacheKey): File? {
        return null
    }

    /**
     * Empties the given list in place. The cast throws ClassCastException for any item that is not
     * a MutableList, so only list items may be passed in.
     */
    override fun reset(item: Any) {
        (item as MutableList<*>).clear()
    }

    override fun onComplete(task: TaskResult): Any? {
        // Only failures are logged, together with the task's exception. Success and failure both
        // return null, so the callback's result carries no value.
        if (!task.isSuccessful) {
            Log.e(FIREBASE_LOG_TAG, "Error fetching settings.", task.exception)
        }
        return null
    }

    // Leaves the cache key digest unchanged
    override fun updateKey(keyBytes: ByteArray, value: Any?, digest: MessageDigest) {}

    /**
     * The cursor is bound to the transaction and store it is given, and the id is passed through
     * unchanged.
     */
    override fun createCursor(transaction: Transaction, id: Long, store: BoxStore): Cursor<*> {
        return ShortcutEntityCursor(transaction, id, store)
    }

    // Each kind reads a different measurement flag
    override fun get(): Any? {
        // Kinds 23 to 28 each pick a specific flag, and any other kind falls to the String flag.
        // The returned type therefore depends on kind: Boolean for 23, Int for 24, 27 and 28, Long
        // for 25 and 26, and String otherwise.
        return when (kind) {
            23 -> {
                // Every branch first calls get on a holder and discards the result, then reads its
                // flag.
                a4_2.h.get()
                c4_2.a.a() as Boolean
            }
            24 -> {
                // The Long flag is narrowed with toInt, so a value outside Int range wraps around.
                L2_2.h.get()
                (N2_2.R.a() as Long).toInt()
            }
            25 -> {
                L2_2.h.get()
                N2_2.r.a() as Long
            }
            26 -> {
                L2_2.h.get()
                N2_2.t.a() as Long
            }
            27 -> {
                L2_2.h.get()
                (N2_2.p.a() as Long).toInt()
            }
            28 -> {
                L2_2.h.get()
                (N2_2.q.a() as Long).toInt()
            }
            else -> {
                L2_2.h.get()
                N2_2.C.a() as String
            }
        }
    }

    companion object {
        @JvmStatic
        fun createDefaultSources(): ArrayList<Any> {
            val list = ArrayList<Any>()
            list.add(LocalAppSource(4))
            val provider = MixedUiHelper(5)
            provider.i = arrayOf("r")
            val types = ArrayList<String>()
            types.add(ResultCategory.primary.toString())
            (provider.h as ArrayList<String>).addAll(types)
            list.add(ProviderSource(provider))
            val remote = RemoteSource(MultiKindInsetsListener(19))
            // The remote source gets mode 2 only when the search environment reports support, and
            // mode 1 otherwise.
            remote.mode = if (SearchEnvironment.isSupported()) 2 else 1
            list.add(remote)
            return list
        }

        @JvmStatic
        fun isWithinWidth(size: Float, first: Float, second: Float, smoothness: Double, factor: Float): Boolean {
            // True when size is at most the sum of the two parts scaled by 1 + smoothness ×
            // factor. For example, first 10, second 20, smoothness 0.5 and factor 0.4 give a limit
            // of 1.2 × 30 = 36, so size 36 passes and 36.1 fails.
            return size <= (smoothness * factor + 1.0) * (first + second)
        }

        @JvmStatic
        fun isWithinHeight(size: Float, first: Float, second: Float, smoothness: Double, factor: Float): Boolean {
            // Applies the same formula as isWithinWidth to the vertical extent.
            return size <= (smoothness * factor + 1.0) * (first + second)
        }

    }
}
