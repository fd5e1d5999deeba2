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
import io.branch.search.internal.W_2
import io.branch.search.internal.X_2
import io.branch.search.internal.c0_2
import io.branch.search.internal.util.g_2
import java.util.concurrent.locks.ReentrantLock
import analytics.bridge.ZeroStateRequest
import io.branch.search.internal.util.BranchNavigatorHolder
import analytics.bridge.m_2
import analytics.bridge.n_2
import analytics.bridge.o_2
import analytics.bridge.p_2
import analytics.bridge.q_2
import logging.Logger2

/**
 * Every request goes through the search process's client (BranchNavigatorHolder). When that is
 * null, the caller gets an error holder instead of results, so it is still answered.
 */
class BranchSearchComponent : SearchSession {
    override fun getTag(): String {
        return "Branch"
    }

    override fun searchRequest(
        searchStr: String,
        adRequestBean: AdRequestBean?,
        listener: ResultListener
    ) {
        Logger2.debug(TAG, "BranchSearchComponent searchRequest, search Str= $searchStr")
        val manager = BranchNavigatorHolder.getNavigatorClient()
        if (manager != null) {
            val branchSearchRequest = manager.searchRequest(searchStr)
            // The ResultCallback kind is 0 for auto-suggest, 1 for search, 2 for app store and 3
            // for zero state.
            val resultCallback = ResultCallback(listener, 1)
            branchSearchRequest.subscribe(resultCallback)
        } else {
            // Error code 6 is paired with its message from ResultMessages.defaults.
            listener.onResult(MultiImageHolder(6, ResultMessages.defaults[6], null))
            Logger2.warn(
                TAG,
                "BranchNavigatorClient instance == null when searchRequest"
            )
        }
    }

    override fun appStoreRequest(searchStr: String, navigatorClient: MultiTypeDispatcher) {
        Logger2.debug(TAG, "BranchSearchComponent appStoreRequest, search Str= $searchStr")
        val manager = BranchNavigatorHolder.getNavigatorClient()
        if (manager != null) {
            val branchSearchRequest = manager.appStoreRequest(searchStr)
            val resultCallback = ResultCallback(navigatorClient, 2)
            branchSearchRequest.subscribe(resultCallback)
        } else {
            // Error code 10 marks an app store request made without a client.
            navigatorClient.onResult(MultiImageHolder(10, ResultMessages.defaults[10], null))
            Logger2.warn(
                TAG,
                "BranchNavigatorClient instance == null when appStoreRequest"
            )
        }
    }

    override fun zeroStateRequest(
        adRequestBean: AdRequestBean?,
        columns: Int,
        handler: SearchFillTask
    ) {
        Logger2.debug(TAG, "BranchSearchComponent zeroStateRequest:columns:$columns")
        val manager = BranchNavigatorHolder.getNavigatorClient()
        if (manager != null) {
            val zeroStateBuilder = manager.zeroStateRequest()
            // The columns value is passed through as the apps row length.
            zeroStateBuilder.suggestedAppsParams = ZeroStateRequest.Params(columns)
            zeroStateBuilder.suggestedLinksParams = ZeroStateRequest.Params(1)
            zeroStateBuilder.subscribe(ResultCallback(handler, 3))
        } else {
            // Error code 2 marks a zero state request made without a client.
            handler.onResult(MultiImageHolder(2, ResultMessages.defaults[2], null))
            Logger2.warn(
                TAG,
                "BranchNavigatorClient instance == null when zeroStateRequest"
            )
        }
    }

    override fun autoSuggestRequest(s: String, handler: MultiTypeDispatcher) {
        Logger2.debug(TAG, "BranchSearchComponent autoSuggestRequest, search Str= $s")
        val manager = BranchNavigatorHolder.getNavigatorClient()
        if (manager != null) {
            val branchSearchRequest = manager.autoSuggestRequest(s)
            val resultCallback = ResultCallback(handler, 0)
            branchSearchRequest.subscribe(resultCallback)
        } else {
            // Error code 15 marks an auto-suggest request made without a client.
            handler.onResult(MultiImageHolder(15, ResultMessages.defaults[15], null))
            Logger2.warn(
                TAG,
                "BranchNavigatorClient instance == null when autoSuggestRequest"
            )
        }
    }

    override fun isLocalSearch(): Boolean {
        return false
    }

    /**
     * Without a client this does nothing and logs nothing.
     */
    override fun clearCache() {
        val manager = BranchNavigatorHolder.getNavigatorClient()
        if (manager != null) {
            manager.clearLocalDrawableCache()
            Logger2.debug(TAG, "clear branch cache")
        }
    }

    override fun activate() {
        val manager = BranchNavigatorHolder.getNavigatorClient()
        if (manager != null) {
            manager.activate()
        } else {
            Logger2.warn(TAG, "BranchNavigatorClient instance == null when active")
        }
    }

    /**
     * The two blocks below are independent. The first runs when g_2(context).u() holds and the
     * second in the AppFinder process. A process matching both runs both.
     */
    override fun init(
        context: Context,
        auth: Auth,
        needCleanCache: Boolean,
        executorProvider: ExecutorProvider
    ) {
        if (g_2(context).u()) {
            Logger2.info(TAG, "BranchProcess BranchSearchComponent init()")
            val shortcutHandler = io.branch.search.internal.f0_2.a
            val deepViewDisplayer = c0_2.a
            val appResolver = X_2()
            val actionHandler = W_2()
            // An empty key throws before any core object is built.
            if (TextUtils.isEmpty(auth.key)) {
                throw RuntimeException("app_key of Branch can not be empty!")
            }
            val key: String = auth.key
            // The status is fixed to OPTED_IN, so the null check below does not throw.
            val trackingStatus = io.branch.search.internal.q_2.f_2.OPTED_IN
            g_2(context)
            if (trackingStatus == null) {
                throw IllegalStateException("You must call either optIntoTracking() or optOutOfTracking()")
            }
            val status = trackingStatus.a
            val timestamp = System.currentTimeMillis()
            // The tracking status is recorded together with the current time.
            val statusAggregate = io.branch.search.internal.sqlite.aggregates.a(status, timestamp)
            val packageName = context.packageName
            val blacklist = K.f_2.p(packageName)

            val navigatorCore =
                q_2(
                    context,
                    key,
                    statusAggregate,
                    shortcutHandler,
                    deepViewDisplayer,
                    appResolver,
                    actionHandler,
                    blacklist
                )
            val errorHelper = g_2(context)
            // When z() holds and v() does not, only the n_2 exception handler is installed and the
            // core is not started.
            if (errorHelper.z() && !errorHelper.v()) {
                Thread.setDefaultUncaughtExceptionHandler(n_2())
            } else {
                // Otherwise the call throws when v() is false and w() is true.
                if (!errorHelper.v() && errorHelper.w()) {
                    throw IllegalStateException(
                        "Called BranchNavigatorCore.init from a process other Branch process. "
                                + "Got " + context + " " + navigatorCore
                    )
                }

                // p_2.b is checked before the lock and again inside synchronized(p_2.a), so
                // concurrent callers start the core only once. Later calls only log.
                if (p_2.b) {
                    io.branch.search.internal.logger.api.a.d(
                        io.branch.search.internal.logger.e_2.Init, "Already called BranchNavigatorCore.init "
                                + "for this process. Got " + context + " " + navigatorCore
                    )
                } else {
                    synchronized(p_2.a) {
                        if (!p_2.b) {
                            // When c() is true, the current logger is combined with an i_2 logger.
                            if (io.branch.search.internal.logger.api.a.c()) {
                                val shared = io.branch.search.internal.logger.api.a.a_4
                                shared.a(
                                    io.branch.search.internal.logger.impl.g_2(
                                        arrayOf<io.branch.search.internal.logger.f_2>(
                                            shared.a(),
                                            io.branch.search.internal.logger.impl.i_2()
                                        )
                                    )
                                )
                            }
                            val realContext = g_2.Companion.a(context)
                            // The flag is set before the start is handed to Fc.I_2.x, so a repeat
                            // call inside this block cannot start the core twice.
                            p_2.b = true
                            Fc.I_2.x(Fc.f0_2.g, null, null, o_2(realContext, navigatorCore, null), 3)
                        }
                    }
                }
            }
            Logger2.info(TAG, "branch init: BranchSearch process: " + android.os.Process.myPid())
        }
        if (AppReportHelper.isAppFinderProcess(context)) {
            // An existing client makes a repeated init a no-op.
            if (m_2.a() != null) {
                return;
            }
            val navigatorClientBuilder = p_2()
            val contextHelper = g_2(context)
            // The call throws when y() is false and w() is true.
            if (!contextHelper.y() && contextHelper.w()) {
                throw IllegalStateException(
                    "Called BranchNavigatorClient.init from a process other main process. "
                            + "Got " + context + " " + navigatorClientBuilder 
                )
            }

            if (m_2.a) {
                io.branch.search.internal.logger.api.a.d(
                    io.branch.search.internal.logger.e_2.Init, "Already called BranchNavigatorClient.init "
                            + "for this process. Got " + context + " " + navigatorClientBuilder
                )
            } else {
                // The lock is released in finally even if m_2.b throws.
                val lock: ReentrantLock = m_2.b
                lock.lock()
                try {
                    // Check again in case initialization happened while waiting for the lock.
                    if (!m_2.a) {
                        m_2.b(g_2.Companion.a(context))
                    }
                } finally {
                    lock.unlock()
                }
            }
            Logger2.info(TAG, "branch init: AppFinder process: " + android.os.Process.myPid())
        }
    }

    companion object {
        private const val TAG = "BranchSearchComponent"
    }
}
