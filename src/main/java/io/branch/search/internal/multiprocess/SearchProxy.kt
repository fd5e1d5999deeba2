/*
 * Holds the process-wide state of the search SDK and sets it up once per process. init picks one
 * of two setups by asking whether the current process is the Branch process: there it installs
 * crash reporting with Sentry and starts BranchSearchCore, elsewhere it creates the drawable
 * cache, request stash and the RemoteSearchService singleton and registers a local content
 * receiver. The lateinit properties are written only by init, so reading one that the current
 * process's setup did not assign throws UninitializedPropertyAccessException.
 */
package io.branch.search.internal.multiprocess

import android.content.Context
import android.os.Trace
import io.branch.search.internal.TrackerHolder
import io.branch.search.internal.CallStateWatcher
import io.branch.search.internal.RequestStash as DefaultRequestStash
import io.branch.search.internal.DevelopmentOptions
import io.branch.search.internal.DeepViewDisplayer
import io.branch.search.internal.RequestStash
import io.branch.search.internal.SearchOptions
import io.branch.search.internal.ShortcutHandler
import io.branch.search.internal.BranchSearchCore
import io.branch.search.internal.analytics.CrashReporter
import io.branch.search.internal.analytics.CrashHelper
import io.branch.search.internal.analytics.CrashLoopHandler
import io.branch.search.internal.clusters.precompute.triggers.LocalContentReceiver
import io.branch.search.internal.logger.LogCategory
import io.branch.search.internal.logger.api.BranchLogger
import io.branch.search.internal.ui.DefaultDrawableCache
import io.branch.search.internal.ui.DrawableCache
import io.branch.search.internal.util.AppContextHelper
import io.branch.search.internal.util.InitFlagStore
import io.branch.search.internal.util.VersionChecker
import io.sentry.android.core.AndroidLogger
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryAndroidOptions
import sdk.InitConfig

internal object SearchProxy {

    /**
     * Set only when init gets a non-null config; init checks it to detect a repeated call.
     */
    @JvmStatic
    lateinit var initConfig: InitConfig
        private set

    /**
     * Always the application context of the context passed to init.
     */
    @JvmStatic
    lateinit var context: Context
        private set

    /**
     * Assigned before the config is checked, so it stays set even when init throws for a missing
     * config.
     */
    @JvmStatic
    lateinit var contextDelegate: AppContextHelper
        private set

    /**
     * Assigned only outside the Branch process, so in the Branch process isInitialized stays
     * false.
     */
    private lateinit var singleton: RemoteSearchService

    /**
     * Assigned only outside the Branch process, like requestStash.
     */
    @JvmStatic
    lateinit var drawableCache: DrawableCache
        private set

    /**
     * Returns null instead of throwing while the singleton is unset.
     */
    @JvmStatic
    val singletonIfInitialized: RemoteSearchService?
        get() = if (isInitialized) singleton else null

    /**
     * Reading this before init has set the singleton throws.
     */
    @JvmStatic
    val searchService: RemoteSearchService
        get() = singleton

    @JvmStatic
    lateinit var requestStash: RequestStash
        private set

    @JvmStatic
    val isInitialized: Boolean
        get() = ::singleton.isInitialized

    /**
     * Initializes the proxy once per process. The search process and the main process set up different parts.
     */
    @JvmStatic
    fun init(context: Context, init: InitConfig?) {
        // A repeat call only logs a warning; the guard is initConfig, so a call that threw for a
        // null config does not block a later one.
        when {
            ::initConfig.isInitialized -> {
                BranchLogger.warn(LogCategory.Init, "Already called BncProxy.init for this process. Got $context $init")
            }
            else -> {
                contextDelegate = AppContextHelper(context).also { SearchProxy.context = it.context.applicationContext }
                // Without a config the call always ends in an IllegalStateException, whose message
                // depends on whether a Branch key can be fetched.
                if (init == null) {
                    val builderContext = contextDelegate.context.applicationContext
                    val shortcutHandler = ShortcutHandler.DEFAULT
                    val displayer = DeepViewDisplayer.defaultDisplayer
                    val options = SearchOptions()
                    val development = DevelopmentOptions()
                    val delegate = AppContextHelper(builderContext)
                    when {
                        delegate.fetchBranchKey() != null -> {
                            throw IllegalStateException("You must call either optIntoTracking() or optOutOfTracking()")
                        }
                        else -> {
                            throw IllegalStateException(
                                "You must call setBranchKey or provide it in the manifest"
                            )
                        }
                    }
                } else {
                    initConfig = init
                    // The two branches are exclusive, so each process gets only its own half of
                    // the state.
                    if (contextDelegate.isBranchProcess()) {
                        Trace.beginSection("BncBranchSearchInit")
                        BranchLogger.info(LogCategory.Init, "Begin BranchSearch.init")
                        val logger = CrashHelper.create(contextDelegate.context.applicationContext, CrashLoopHandler.Builder("branch"))
                        // The block given here starts Sentry; the crash logger is flushed once
                        // right after installing.
                        CrashReporter.install("branch", logger) { initSentry(contextDelegate) }
                        logger.flush()
                        // A low-storage result is only logged; initialization goes on either way.
                        val enoughStorage: Boolean = InitFlagStore(contextDelegate.context.applicationContext).canInitialize()
                        if (!enoughStorage) {
                            BranchLogger.warn(LogCategory.Init, "Not enough free storage to perform initialization.")
                        }
                        // CallStateWatcher is configured from the config stored just above.
                        BranchSearchCore.initialize(contextDelegate.context.applicationContext, CallStateWatcher().configure(initConfig))
                        BranchLogger.info(LogCategory.Init, "Finish BranchSearch.init")
                        Trace.endSection()
                    } else {
                        Trace.beginSection("MainBranchSearchInit")
                        drawableCache = DefaultDrawableCache()
                        requestStash = DefaultRequestStash()
                        CrashReporter.install("main", CrashHelper.create(contextDelegate.context.applicationContext))
                        // Setting the singleton is what makes isInitialized true for this process.
                        singleton = SearchApiImpl.init(contextDelegate.context.applicationContext)
                        TrackerHolder.refresh()
                        // Registers with the context passed in, not the application context stored
                        // above.
                        LocalContentReceiver().register(context)
                        Trace.endSection()
                    }
                }
            }
        }
    }

    /**
     * Starts Sentry for the Branch process with an environment derived from the SDK version, and
     * tags events and the client name with the current process name so reports from each process
     * can be told apart.
     */
    fun initSentry(context: AppContextHelper) {
        Trace.beginSection("BncSentryInit")
        val appContext = context.context.applicationContext
        SentryAndroid.init(appContext, AndroidLogger()) { options: SentryAndroidOptions ->
            options.dsn = "https://PLACEHOLDER_KEY@sentry.example/0"
            options.environment = VersionChecker.environmentFor(false, context.getSdkVersion().orEmpty())
            options.setSentryClientName(context.getCurrentProcessName())
            options.setTag("sdk", "6.1.7")
            options.setTag("process", context.getCurrentProcessName())
        }
        Trace.endSection()
    }
}
