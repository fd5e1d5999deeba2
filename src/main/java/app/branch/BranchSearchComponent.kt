/*
 * Connects the app's SearchSession interface to the Branch search library. showAd, destroyAd,
 * requestAd and loadAd each fetch the navigator client from BranchNavigatorHolder and start a
 * search, app store, zero-state or auto-suggest request. They subscribe a ResultCallback tagged 1,
 * 2, 3 or 0, and without a client they answer at once with an error holder. initialize prepares
 * the current process: in the Branch process it builds the library config and starts the search
 * core, and in the AppFinder process it sets up SearchProxy. The companion's flag and locks make
 * each of these starts happen at most once per process, even with concurrent callers.
 */
package app.branch

import android.content.Context
import android.text.TextUtils
import app.dispatch2.MultiTypeDispatcher
import message.ResultMessages
import app.finder.json.MultiImageHolder
import app.finder.search.SearchFillTask
import report.AppReportHelper
import app.search.base.ExecutorProvider
import app.search.base.ResultListener
import app.search.base.SearchSession
import com.mi.appfinder.common.bean.AdRequestBean
import com.mi.appfinder.common.bean.Auth
import io.branch.search.internal.BranchConfig
import io.branch.search.internal.BranchSearchCore
import io.branch.search.internal.ShortcutHandler
import io.branch.search.internal.analytics.CrashHelper
import io.branch.search.internal.analytics.CrashReporter
import io.branch.search.internal.logger.LogCategory
import io.branch.search.internal.logger.api.BranchLogger
import io.branch.search.internal.logger.impl.CompositeLogSink
import io.branch.search.internal.logger.impl.SentryLogSink
import io.branch.search.internal.multiprocess.SearchProxy
import io.branch.search.internal.sqlite.aggregates.HistoricalTrackingStatus
import io.branch.search.internal.util.AppContextHelper
import io.branch.search.internal.util.BranchScopes
import kotlinx.coroutines.launch
import sdk.InitConfig
import java.util.concurrent.locks.ReentrantLock
import analytics.bridge.ZeroStateRequest
import io.branch.search.internal.util.BranchNavigatorHolder
import logging.Logger

/**
 * Every request goes through the search process's client (BranchNavigatorHolder). When that is
 * null, the caller gets an error holder instead of results, so it is still answered.
 */
class BranchSearchComponent : SearchSession {
    override fun getTag(): String {
        return "Branch"
    }

    /**
     * Despite its name, showAd runs a plain search request for searchStr; adRequestBean is not
     * used. Results reach listener through a ResultCallback of type 1.
     */
    override fun showAd(
        searchStr: String,
        adRequestBean: AdRequestBean?,
        listener: ResultListener
    ) {
        Logger.debug(TAG, "BranchSearchComponent searchRequest, search Str= $searchStr")
        // The client is looked up on every call rather than kept in a field, so a client that
        // becomes available later is picked up.
        val manager = BranchNavigatorHolder.getNavigatorClient()
        if (manager != null) {
            val branchSearchRequest = manager.searchRequest(searchStr)
            val resultCallback = ResultCallback(listener, 1)
            branchSearchRequest.subscribe(resultCallback)
        } else {
            // Error code 6 is paired with its message from ResultMessages.defaults.
            listener.onResult(MultiImageHolder(6, ResultMessages.defaults[6], null))
            Logger.warn(
                TAG,
                "BranchNavigatorClient instance == null when searchRequest"
            )
        }
    }

    /**
     * destroyAd sends an app store request. Its MultiTypeDispatcher parameter, named
     * navigatorClient, is only the result receiver, wrapped with type 2. With no client it
     * receives error code 10.
     */
    override fun destroyAd(searchStr: String, navigatorClient: MultiTypeDispatcher) {
        Logger.debug(TAG, "BranchSearchComponent appStoreRequest, search Str= $searchStr")
        val manager = BranchNavigatorHolder.getNavigatorClient()
        if (manager != null) {
            val branchSearchRequest = manager.appStoreRequest(searchStr)
            val resultCallback = ResultCallback(navigatorClient, 2)
            branchSearchRequest.subscribe(resultCallback)
        } else {
            navigatorClient.onResult(MultiImageHolder(10, ResultMessages.defaults[10], null))
            Logger.warn(
                TAG,
                "BranchNavigatorClient instance == null when appStoreRequest"
            )
        }
    }

    /**
     * requestAd sends a zero-state request; adRequestBean is not used. Example: columns = 4 sets
     * apps params to Params(4), while links always use Params(1). Results go to handler as type 3,
     * or error code 2 when no client exists.
     */
    override fun requestAd(
        adRequestBean: AdRequestBean?,
        columns: Int,
        handler: SearchFillTask
    ) {
        Logger.debug(TAG, "BranchSearchComponent zeroStateRequest:columns:$columns")
        val manager = BranchNavigatorHolder.getNavigatorClient()
        if (manager != null) {
            val zeroStateBuilder = manager.zeroStateRequest()
            // The columns value is passed through as the apps row length.
            zeroStateBuilder.suggestedAppsParams = ZeroStateRequest.Params(columns)
            zeroStateBuilder.suggestedLinksParams = ZeroStateRequest.Params(1)
            zeroStateBuilder.subscribe(ResultCallback(handler, 3))
        } else {
            handler.onResult(MultiImageHolder(2, ResultMessages.defaults[2], null))
            Logger.warn(
                TAG,
                "BranchNavigatorClient instance == null when zeroStateRequest"
            )
        }
    }

    /**
     * loadAd sends an auto-suggest request for s, answered through a ResultCallback of type 0, or
     * with error code 15 when no client exists.
     */
    override fun loadAd(s: String, handler: MultiTypeDispatcher) {
        Logger.debug(TAG, "BranchSearchComponent autoSuggestRequest, search Str= $s")
        val manager = BranchNavigatorHolder.getNavigatorClient()
        if (manager != null) {
            val branchSearchRequest = manager.autoSuggestRequest(s)
            val resultCallback = ResultCallback(handler, 0)
            branchSearchRequest.subscribe(resultCallback)
        } else {
            handler.onResult(MultiImageHolder(15, ResultMessages.defaults[15], null))
            Logger.warn(
                TAG,
                "BranchNavigatorClient instance == null when autoSuggestRequest"
            )
        }
    }

    /**
     * stop does nothing, and isReady below always reports false, whatever the client's state.
     */
    override fun stop() {}

    override fun isReady(): Boolean {
        return false
    }

    override fun clearCache() {
        // Unlike the request methods, a missing client is skipped here without any warning.
        val manager = BranchNavigatorHolder.getNavigatorClient()
        if (manager != null) {
            manager.clearLocalDrawableCache()
            Logger.debug(TAG, "clear branch cache")
        }
    }

    override fun activate() {
        val manager = BranchNavigatorHolder.getNavigatorClient()
        if (manager != null) {
            // Activation is passed straight to the client; without one only a warning is logged.
            manager.activate()
        } else {
            Logger.warn(TAG, "BranchNavigatorClient instance == null when active")
        }
    }

    /**
     * The two blocks below are independent. The first runs in the Branch process and the
     * second in the AppFinder process. A process matching both runs both.
     */
    override fun initialize(
        context: Context,
        auth: Auth,
        needCleanCache: Boolean,
        executorProvider: ExecutorProvider
    ) {
        if (AppContextHelper(context).isBranchProcess()) {
            Logger.info(TAG, "BranchProcess BranchSearchComponent init()")
            val shortcutHandler = ShortcutHandler.DEFAULT
            // An empty auth key is rejected before any config is built, so a misconfigured caller
            // fails during initialization, not at its first request.
            if (TextUtils.isEmpty(auth.key)) {
                throw RuntimeException("app_key of Branch can not be empty!")
            }
            val key: String = auth.key
            // Tracking is always opted in here. Its value and the current time in milliseconds
            // form the status record stored on the config.
            val trackingStatus = BranchConfig.TrackingStatus.OPTED_IN
            AppContextHelper(context)
            if (trackingStatus == null) {
                throw IllegalStateException("You must call either optIntoTracking() or optOutOfTracking()")
            }
            val status = trackingStatus.value
            val timestamp = System.currentTimeMillis()
            val statusAggregate = HistoricalTrackingStatus(status, timestamp)
            // The config carries the key and the tracking status; the shortcut handler is the library's default.
            val navigatorCore = BranchConfig().setBranchKey(key)
            navigatorCore.trackingStatus = statusAggregate
            val errorHelper = AppContextHelper(context)
            // In the user-agent process only the crash reporter is installed and the core is not
            // started.
            if (errorHelper.isUserAgentProcess() && !errorHelper.isBranchProcess()) {
                CrashReporter.install("useragent", CrashHelper.create(context))
            } else {
                // Otherwise a debuggable build outside the Branch process throws.
                if (!errorHelper.isBranchProcess() && errorHelper.isDebuggable()) {
                    throw IllegalStateException(
                        "Called BranchNavigatorCore.init from a process other Branch process. "
                                + "Got " + context + " " + navigatorCore
                    )
                }

                // coreStarted is checked before the lock and again inside synchronized(coreLock), so
                // concurrent callers start the core only once. Later calls only log.
                if (coreStarted) {
                    // A repeat call only logs through BranchLogger, with the context and config in
                    // the message.
                    BranchLogger.warn(
                        LogCategory.Init, "Already called BranchNavigatorCore.init "
                                + "for this process. Got " + context + " " + navigatorCore
                    )
                } else {
                    synchronized(coreLock) {
                        if (!coreStarted) {
                            // With the default sink, the current logger is combined with a Sentry logger.
                            if (BranchLogger.isDefaultSink()) {
                                val shared = BranchLogger
                                shared.sink =
                                    CompositeLogSink(
                                            shared.sink,
                                            SentryLogSink()
                                    )
                            }
                            // The context is unwrapped before the coroutine captures it. The core
                            // then starts asynchronously in BranchScopes.appScope, so initialize
                            // returns before the core is ready.
                            val realContext = AppContextHelper.unwrapContext(context)
                            // The flag is set before the start is handed to the app scope, so a repeat
                            // call inside this block cannot start the core twice.
                            coreStarted = true
                            BranchScopes.appScope.launch { BranchSearchCore.initialize(realContext, navigatorCore) }
                        }
                    }
                }
            }
            // This log runs for every Branch-process call, whether the core was just started,
            // already started, or only the crash reporter was installed.
            Logger.info(TAG, "branch init: BranchSearch process: " + android.os.Process.myPid())
        }
        if (AppReportHelper.isAppFinderProcess(context)) {
            // A process that already has a navigator client returns here, skipping the proxy setup
            // and its log line.
            if (BranchNavigatorHolder.getNavigatorClient() != null) {
                return;
            }
            // The InitConfig is built with defaults and is only passed to SearchProxy.init and to
            // the error and warning messages.
            val navigatorClientBuilder = InitConfig()
            val contextHelper = AppContextHelper(context)
            // A debuggable build outside the main process throws.
            if (!contextHelper.isMainProcess() && contextHelper.isDebuggable()) {
                throw IllegalStateException(
                    "Called BranchNavigatorClient.init from a process other main process. "
                            + "Got " + context + " " + navigatorClientBuilder 
                )
            }

            // The unlocked check lets repeat calls skip the lock entirely; only a call that sees
            // no initialization yet competes for clientLock.
            if (SearchProxy.isInitialized) {
                BranchLogger.warn(
                    LogCategory.Init, "Already called BranchNavigatorClient.init "
                            + "for this process. Got " + context + " " + navigatorClientBuilder
                )
            } else {
                // The lock is released in finally even if SearchProxy.init throws.
                val lock: ReentrantLock = clientLock
                lock.lock()
                try {
                    // Check again in case initialization happened while waiting for the lock.
                    if (!SearchProxy.isInitialized) {
                        SearchProxy.init(AppContextHelper.unwrapContext(context), navigatorClientBuilder)
                    }
                } finally {
                    lock.unlock()
                }
            }
            Logger.info(TAG, "branch init: AppFinder process: " + android.os.Process.myPid())
        }
    }

    companion object {
        private const val TAG = "BranchSearchComponent"
        private val coreLock = Any()
        @Volatile
        private var coreStarted = false
        private val clientLock = ReentrantLock()
    }
}
