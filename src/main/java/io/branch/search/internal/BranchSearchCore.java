/*
 * Builds and holds the single process-wide search core, which wires remote config, the database,
 * analytics, connectivity, the local SQL engine, app-change sync, retry scheduling and workflows
 * together. The constructor creates these collaborators in dependency order. initialize then
 * starts the session, replays queued events, activates the engine and completes factory. Most
 * public methods forward to one collaborator, most often eventLogger. Components registered with
 * addTeardown are closed in reverse order when construction or initialization fails, after which
 * the background thread is stopped, the fields are nulled and the error is rethrown. The static
 * fields instance, delayedEvents, aggregateTracker and factory are shared by every caller in the
 * process.
 */
package io.branch.search.internal;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.LauncherApps;
import android.database.SQLException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.UserManager;
import android.util.Log;

import app.finder.dispatch.DispatchRunnable;
import app.tasks.LazyServiceProvider;
import app.finder.task.FinderTask;

import io.branch.search.AnalyticsEvent;
import io.branch.search.internal.analytics.AnalyticsLog;
import io.branch.search.internal.analytics.CrashHelper;
import io.branch.search.internal.cache.CacheSyncListener;
import io.branch.search.internal.cache.UserCache;
import io.branch.search.internal.interfaces.AppStoreRequestHandler;
import io.branch.search.internal.interfaces.AppStoreSearchService;
import io.branch.search.internal.logger.LogCategory;
import io.branch.search.internal.logger.api.BranchLogger;
import io.branch.search.internal.rawsqlite.SdkPreferences;
import io.branch.search.internal.shared.BranchAndroidDependentUtilsKt;
import io.branch.search.internal.sqlite.DatabaseExecutor;
import io.branch.search.internal.sqlite.aggregates.HistoricalTrackingStatus;
import io.branch.search.internal.sync.AppsChangeMonitor;
import io.branch.search.internal.sync.LauncherPrefs;
import io.branch.search.internal.sync.ShortcutConverter;
import io.branch.search.internal.sync.SyncManager;
import io.branch.search.internal.sync.UserSyncStore;
import io.branch.search.internal.util.JobSchedulerUtils;
import io.branch.search.internal.util.SharedPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class BranchSearchCore implements BranchCore {
    /**
     * Set by initialize and reset to null when initialization fails. It is volatile so other
     * threads see the published reference once it is assigned.
     */
    public static volatile BranchSearchCore instance;
    public BranchConfig branchConfig;
    /**
     * Built first in the constructor, with throttling and logging enabled. It is cleared straight
     * away when its data came from the PROXY source and isFallbackSource holds.
     */
    public io.branch.search.internal.util.Cache deviceConfig;
    public CrashHelper analyticsManager;
    public io.branch.search.internal.interfaces.SearchRequestClient cacheInterface;
    public DatabaseExecutor database;
    public SyncManager syncManager;
    public io.branch.search.internal.network.ConnectivityMonitor networkClient;
    public AnalyticsManager eventLogger;
    /**
     * Holds the remote configuration store. getSessionStatus, the retry config and several
     * collaborators read remote settings through it.
     */
    public RemoteConfigManager logger;
    public SessionState sessionState;
    /**
     * Activated by releaseInterfaces and switched on or off by setupRawSqlite. teardown nulls it,
     * and applyLink checks it for null before using it.
     */
    public io.branch.search.internal.interfaces.LocalInterface engine;
    // The same local side as engine, under the name the job services read it by.
    public io.branch.search.internal.interfaces.LocalInterface serviceHub;
    public io.branch.search.internal.sync.ShortcutProvider launcherSync;
    public AppStoreRequestHandler actionHandler;
    public final Context appContext;
    public Handler backgroundHandler;
    public HandlerThread backgroundThread;
    public StatusTracker trackingController;
    public io.branch.search.internal.workflow.CacheConfigProvider cacheWorkflow;
    public io.branch.search.internal.workflow.WorkflowRegistryImpl workflowProcessor;
    public io.branch.search.internal.retry.RetryScheduler retryPolicy;
    /**
     * Static queue on the app scope. addAggregate sends tracking statuses into it, and
     * trackingController is built around the same queue.
     */
    public static UpdateQueue aggregateTracker = new UpdateQueue(io.branch.search.internal.util.BranchScopes.getAppScope());
    /**
     * Synchronized list read by initialize, which records each entry through the new instance once
     * the core is built.
     */
    public static List<AnalyticsEvent> delayedEvents = Collections.synchronizedList(new ArrayList());
    /**
     * Completed with the instance only after releaseInterfaces has activated the engine, so anyone
     * awaiting it gets a core whose engine is already active.
     */
    public static kotlinx.coroutines.CompletableDeferred<BranchSearchCore> factory = kotlinx.coroutines.CompletableDeferredKt.CompletableDeferred(null);
    /**
     * dispatchTeardown walks this list from the end backwards and then clears it. An entry added
     * later is therefore closed earlier.
     */
    public final List<Teardown> onTearDown = new ArrayList();

    /**
     * Cancels every pending JobScheduler job whose service class name contains "SQLUpdaterService"
     * as a substring. Matching jobs are collected first and cancelled in a second pass, and each
     * cancelled id is logged.
     */
    public static void clearJobs(Context context) {
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        ArrayList arrayList = new ArrayList();
        for (JobInfo jobInfo : JobSchedulerUtils.getPendingJobs(jobScheduler)) {
            if (jobInfo.getService().getClassName().contains("SQLUpdaterService")) {
                arrayList.add(jobInfo);
            }
        }
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            JobInfo jobInfo2 = (JobInfo) it.next();
            jobScheduler.cancel(jobInfo2.getId());
            Log.i("BranchSearchInternal.clearJobs", "cleaned job with id " + jobInfo2.getId());
        }
    }

    /**
     * Returns the existing instance if there is one; otherwise it builds and starts one. On any
     * throwable it logs the error and tears down any instance that was assigned. It then sets
     * instance back to null so a later call can try again, and throws InitializationException
     * wrapping the cause. notifyInitCompleted runs only on success.
     */
    public static BranchSearchCore initialize(Context context, BranchConfig branchConfig) {
        if (instance != null) {
            return instance;
        }
        io.branch.search.internal.events.InitTimer create = io.branch.search.internal.events.InitTimer.create();
        Context unwrapContext = io.branch.search.internal.util.AppContextHelper.unwrapContext(context);
        // Stale matching jobs are removed before the new core exists.
        clearJobs(unwrapContext);
        io.branch.search.internal.health.StorageHealth.INSTANCE.getMonitor();
        try {
            // If the constructor throws, it has already torn itself down and instance is never
            // assigned. The instance != null check below therefore skips a second teardown.
            instance = new BranchSearchCore(unwrapContext, branchConfig);
            // startSession must run before sessionState.begin, because it applies session
            // analytics with its flag set to true.
            instance.startSession();
            instance.sessionState.begin();
            instance.branchConfig.register(new io.branch.search.internal.util.AppContextHelper(unwrapContext));
            // Events queued before an instance existed are recorded now, in list order, through
            // the new eventLogger.
            if (!delayedEvents.isEmpty()) {
                Iterator<AnalyticsEvent> it = delayedEvents.iterator();
                while (it.hasNext()) {
                    instance.recordEvent(it.next());
                }
            }
            instance.eventLogger.recordTimestamps(System.currentTimeMillis());
            TrackerHolder.refresh();
            // The engine is activated before factory completes and before
            // AnalyticsLog.flushPending, so both see an active engine.
            instance.releaseInterfaces();
            factory.complete(instance);
            io.branch.search.internal.analytics.AnalyticsLog.flushPending(instance);
            create.recordInitTime(instance.eventLogger);
            new io.branch.search.internal.util.InitFlagStore(unwrapContext).createFlag();
            // Runs last, after init completion has been flagged, and decides whether the engine
            // stays enabled.
            instance.setupRawSqlite(unwrapContext);
        } catch (Throwable th) {
            BranchLogger.logError(LogCategory.Init, "BranchSearchInternal initialization failed. De initializing Branch", th);
            // Reached only when a step after construction failed. The built core is closed here
            // and dropped so initialize can be retried.
            if (instance != null) {
                if (instance.eventLogger != null) {
                    instance.eventLogger.logError("BranchSearchInternal initialization failed. De initializing Branch.", th);
                }
                instance.teardown();
                instance = null;
            }
            throw new io.branch.search.internal.multiprocess.InitializationException("Branch initialization failed", th);
        }
        notifyInitCompleted();
        return instance;
    }

    private void releaseInterfaces() {
        // Requires the constructor to have set engine, which is why initialize calls this only
        // after construction succeeded.
        this.engine.activate();
    }

    public static DatabaseExecutor createDatabase(Context context) {
        // Each call creates a new NetworkRoomDatabase for the given context.
        return new io.branch.search.internal.sqlite.NetworkRoomDatabase(context);
    }

    /**
     * Registration order matters: dispatchTeardown closes entries in the reverse of the order they
     * were added here.
     */
    public void addTeardown(Teardown teardown) {
        this.onTearDown.add(teardown);
    }

    @Override
    public void handleAppStoreRequest(final io.branch.search.internal.context.SearchContext searchContext, BranchAppStoreRequest branchAppStoreRequest, final io.branch.search.internal.ui.AppStoreCallback appStoreCallback, final io.branch.search.internal.workflow.CancellationToken cancellationToken) {
        this.actionHandler.handleAppStoreRequest(searchContext, branchAppStoreRequest, appStoreCallback, cancellationToken);
    }

    public static void addAggregate(HistoricalTrackingStatus historicalTrackingStatus) {
        aggregateTracker.send(historicalTrackingStatus);
    }

    public Boolean recordEvent(AnalyticsEvent analyticsEvent) {
        return this.eventLogger.track(analyticsEvent);
    }

    @Override
    public void logJson(String str, JSONObject jSONObject, boolean z) {
        this.eventLogger.recordEvent(str, jSONObject, z);
    }

    @Override
    public void logError(String str, Throwable th) {
        this.eventLogger.logError(str, th);
    }

    @Override
    public void logErrorMessage(String str, String str2, Throwable th) {
        this.eventLogger.logMessageError(str, str2, th);
    }

    public void logWithExtras(String str, String str2, Throwable th, Map map) {
        this.eventLogger.logMessageErrorWithExtras(str, str2, th, map);
    }

    public void logMessage(String str, String str2) {
        this.eventLogger.logFailure(str, str2);
    }

    public void logWithMap(String str, String str2, Map map) {
        this.eventLogger.recordFailure(str, str2, map);
    }

    /**
     * Tells eventLogger the app went to the background, resets the connectivity timers and
     * disables retry scheduling. pause reverses the last step by enabling retries again.
     */
    public void handleAppEvent(io.branch.search.internal.multiprocess.EventTypes.AppEvents.AppEvent appEvent) {
        this.eventLogger.onBackground(appEvent);
        this.networkClient.resetTimers();
        this.retryPolicy.disable();
    }

    /**
     * The string is parsed into a remote configuration before anything else. When the engine is
     * present, the SQLite max cache size is updated first. Then session analytics, the remote
     * configuration and the crash-reporting flag are applied, each with its flag set to false.
     * After teardown the engine is null, so only parsing happens.
     */
    public void applyLink(String str) {
        RemoteConfiguration parseRemoteConfig = this.logger.parseRemoteConfig(str);
        io.branch.search.internal.interfaces.LocalInterface localInterface = this.engine;
        if (localInterface != null) {
            // Only the cache-size update sits inside the try. A SQLException there is logged and
            // does not stop the three analytics updates below it.
            try {
                localInterface.getRawSql().store.setMaxCacheSize(parseRemoteConfig.getSqlite_max_cache_size());
            } catch (SQLException e) {
                BranchLogger.logError(LogCategory.Others, "Unable to update db max cache size", e);
            }
            this.analyticsManager.handleSessionAnalytics(parseRemoteConfig, this.eventLogger, false);
            this.analyticsManager.applyRemoteConfiguration(parseRemoteConfig, false);
            this.analyticsManager.updateCrashReportingFlag(parseRemoteConfig);
        }
    }

    @Override
    public void attachConfig(BranchConfig branchConfig) {
        // The current network availability is passed along with the config, so eventLogger sees
        // both together.
        this.eventLogger.onConfigSynced(branchConfig, this.networkClient.isNetworkAvailable());
    }

    @Override
    public io.branch.search.internal.context.SearchContext createContext() {
        // Each call builds a fresh SearchContext from the current state. getSessionStatus is read
        // twice, once for the configuration and once for the sources, and the data repository
        // takes the engine's raw SQL and cache together with the SsmlWorkflowAction singleton.
        return new io.branch.search.internal.context.SearchContext(new io.branch.search.internal.context.SearchContextConfiguration(this.branchConfig, getSessionStatus()), getSessionState(), this.eventLogger, new io.branch.search.internal.context.SearchSources(this.cacheInterface, getSessionStatus()), new io.branch.search.internal.context.SearchDataRepository(this.cacheInterface, this.engine.getRawSql(), this.engine.getCache(), io.branch.search.internal.workflow.action.SsmlWorkflowAction.INSTANCE), io.branch.search.internal.util.BranchScopes.getAppScope(), new io.branch.search.internal.util.AppContextHelper(this.appContext), null, new io.branch.search.internal.workflow.dictionary.ResourceStringProvider(this.appContext), io.branch.search.internal.health.StorageHealth.INSTANCE.getMonitor());
    }

    /**
     * The engine is enabled only when sdkVersionChanged reports a change. In that case
     * SdkPreferences is wiped and the current SDK version is stored, so the next launch on the
     * same version disables the engine again.
     */
    public final void setupRawSqlite(Context context) {
        if (SdkPreferences.sdkVersionChanged(context)) {
            SdkPreferences.getInstance(context).clearPrefs();
            SdkPreferences.setSdkVersion(context, BranchAndroidDependentUtilsKt.getSDKVersion());
            this.engine.setEnabled(true);
            return;
        }
        this.engine.setEnabled(false);
    }

    /**
     * If AnalyticsLog.log throws, it falls back to Log.e for both the original message and the
     * logging failure. Nothing escapes, which lets dispatchTeardown keep closing the remaining
     * entries.
     */
    public final void logSafely(String str, String str2, Throwable th) {
        try {
            AnalyticsLog.log(str, str2, th);
        } catch (Throwable th2) {
            Log.e(str, str2, th);
            Log.e(str, th2.getMessage(), th2);
        }
    }

    /**
     * Creates the collaborators in an order where each one exists before anything that reads it.
     * If any step inside the try throws, the error is logged, the partly built core is torn down
     * and the throwable is rethrown unchanged.
     */
    public BranchSearchCore(Context context, BranchConfig branchConfig) throws InterruptedException {
        io.branch.search.internal.util.AppContextHelper appContextHelper = new io.branch.search.internal.util.AppContextHelper(context);
        this.deviceConfig = io.branch.search.internal.util.Cache.remoteBuilder(appContextHelper).enableThrottling().enableLogging().build();
        // Cached device data from the PROXY source is discarded when the fallback check holds.
        if (this.deviceConfig.getData().getSecond() == io.branch.search.internal.util.Cache.Source.PROXY && io.branch.search.internal.util.Cache.isFallbackSource(appContextHelper)) {
            this.deviceConfig.clear();
        }
        SessionState sessionState = new SessionState(context, branchConfig, this.deviceConfig);
        HistoricalTrackingStatus historicalTrackingStatus = branchConfig.trackingStatus;
        // Thrown before the try block, at a point where no thread or teardown has been created
        // yet, so nothing needs closing.
        if (historicalTrackingStatus == null) {
            throw new IllegalStateException("You must use BranchConfiguration.trackingStatus(...) during init.");
        }
        this.appContext = context;
        io.branch.search.internal.health.HealthMonitor healthMonitor = io.branch.search.internal.health.StorageHealth.INSTANCE.getMonitor();
        try {
            // The thread must be started before its looper can back the handler that the engine
            // and launcherSync post to.
            this.backgroundThread = new HandlerThread("bgHandler");
            this.backgroundThread.start();
            this.backgroundHandler = new Handler(this.backgroundThread.getLooper());
            // Created before everything that reads remote settings, such as the retry config and
            // the workflow registry.
            this.logger = new RemoteConfigStore(context);
            io.branch.search.internal.logger.impl.SentryLogSink.install(this.logger);
            this.branchConfig = branchConfig;
            this.sessionState = sessionState;
            database = (DatabaseExecutor) io.branch.search.internal.health.DiskFullGuard.runWithDiskFullFallback(healthMonitor, new LazyServiceProvider(context, 4), new FinderTask(this, 26));
            this.analyticsManager = CrashHelper.create(context, new io.branch.search.internal.analytics.CrashLoopHandler.Builder("branch"));
            this.eventLogger = new AnalyticsManager(this);
            this.networkClient = new io.branch.search.internal.network.ConnectivityMonitor(context, this, database, this.logger);
            // networkClient is the only entry the constructor registers for teardown.
            addTeardown(this.networkClient);
            // teardown calls the matching detach when branchConfig is set.
            this.branchConfig.attach(this);
            io.branch.search.internal.sqlite.BranchSQLiteManager branchSQLiteManager = new io.branch.search.internal.sqlite.BranchSQLiteManager(this);
            io.branch.search.internal.rawsqlite.RawSQLiteManager rawSQLiteManager = new io.branch.search.internal.rawsqlite.RawSQLiteManager(this);
            this.cacheInterface = new io.branch.search.internal.interfaces.SearchRequestClient(this);
            this.engine = new io.branch.search.internal.interfaces.LocalInterface(this, this.backgroundHandler, new io.branch.search.internal.services.ServiceLock(this, new ReentrantLock()), rawSQLiteManager, branchSQLiteManager, healthMonitor);
            this.serviceHub = this.engine;
            this.retryPolicy = RetryFactory.createRetryManager(context, this, healthMonitor);
            // Retry settings come from the current remote config, and the scheduler is not started
            // until the last step of construction.
            this.retryPolicy.applyRetryConfig(this.logger.getRemoteConfig().getRetryConfig());
            io.branch.search.internal.workflow.action.SsmlWorkflowAction.configure(context, !healthMonitor.isRunning());
            this.launcherSync = new AppsChangeMonitor(context, context.getSystemService(LauncherApps.class), new ShortcutConverter(), ProfileHelper.create(context), this.backgroundHandler);
            SharedPreferences prefs = SharedPrefs.getPrefs(context, SharedPrefs.PrefsFile.package_source_loader);
            UserManager userManager = context.getSystemService(UserManager.class);
            // The sync manager notifies three listeners: an adapter over the engine's cache, the
            // SsmlWorkflowAction singleton and a listener over the user cache. UserSyncStore and
            // LauncherPrefs share the package_source_loader preferences.
            this.syncManager = new SyncManager(context, io.branch.search.internal.util.BranchScopes.getAppScope(), this.launcherSync, new ArrayList() {
                {
                    add(new SyncManager.ListenerSyncAdapter(BranchSearchCore.this.engine.getCache()));
                    add(io.branch.search.internal.workflow.action.SsmlWorkflowAction.INSTANCE);
                    add(new CacheSyncListener(UserCache.initAndGet(context)));
                }
            }, userManager, new UserSyncStore(prefs), new LauncherPrefs(prefs));
            this.actionHandler = new AppStoreSearchService();
            // The tracking controller shares the static aggregateTracker and starts from the
            // tracking status checked above.
            this.trackingController = new StatusTracker(aggregateTracker, historicalTrackingStatus, new TrackingStatusStore.LocalStatusStore(this.branchConfig, this.engine, this.eventLogger));
            this.cacheWorkflow = new io.branch.search.internal.workflow.CacheConfigProvider(this.logger);
            this.workflowProcessor = new io.branch.search.internal.workflow.WorkflowRegistryImpl(appContextHelper, this.networkClient, this.sessionState, this.logger, this.branchConfig, this.eventLogger, branchSQLiteManager, rawSQLiteManager, this.engine, database, this.cacheWorkflow);
            // Started only once every other field is built, so a failure earlier in the
            // constructor never leaves the scheduler running.
            this.retryPolicy.start();
        } catch (Throwable th) {
            BranchLogger.logError(LogCategory.Init, "BranchSearchInternal creation failed. De initializing Branch", th);
            if (this.eventLogger != null) {
                this.eventLogger.logError("BranchSearchInternal initialization failed. De initializing Branch.", th);
            }
            teardown();
            throw th;
        }
    }

    /**
     * Null checks on branchConfig, the handler, the thread and syncManager let this run on a
     * partly built core. Registered teardowns are closed first, then references are dropped, the
     * background thread is shut down and syncManager is closed.
     */
    private void teardown() {
        dispatchTeardown();
        if (this.branchConfig != null) {
            this.branchConfig.detach(this);
        }
        this.trackingController = null;
        this.actionHandler = null;
        this.engine = null;
        this.serviceHub = null;
        try {
            if (this.backgroundHandler != null) {
                this.backgroundHandler.post(new DispatchRunnable(this, 28));
                // Posted first, so the looper takes the teardown task: quitSafely lets
                // already-queued messages, that task among them, run before the looper exits. join
                // then waits for the thread to finish.
                this.backgroundThread.quitSafely();
                this.backgroundThread.join();
            } else if (this.backgroundThread != null) {
                this.backgroundThread.interrupt();
            }
        } catch (InterruptedException unused) {
        } catch (Throwable th) {
            this.backgroundHandler = null;
            this.backgroundThread = null;
            throw th;
        }
        // Reached after a normal shutdown and also after an InterruptedException during join,
        // which is ignored. Any other throwable clears these two fields and is rethrown.
        this.backgroundHandler = null;
        this.backgroundThread = null;
        if (this.syncManager != null) {
            this.syncManager.close();
        }
        this.syncManager = null;
        this.database = null;
        this.cacheInterface = null;
        this.eventLogger = null;
        this.branchConfig = null;
        this.sessionState = null;
    }

    /**
     * Tells eventLogger the app is in the foreground, refreshes the shortcut permission when the
     * sync manager exists and re-enables retry scheduling.
     */
    public void pause() {
        this.eventLogger.onForeground();
        if (this.syncManager != null) {
            this.syncManager.refreshShortcutPermission();
        }
        this.retryPolicy.enable();
    }

    public static BranchSearchCore getInstance() {
        return instance;
    }

    public static void notifyInitCompleted() {
        BranchEvent.ON_INIT_COMPLETED.dispatch(new android.os.Bundle());
    }

    /**
     * Null entries are skipped. A failing close is logged through logSafely and the loop carries
     * on, and the final clear means a second call closes nothing.
     */
    public final void dispatchTeardown() {
        List<Teardown> list = this.onTearDown;
        // Close in reverse order of registration.
        ListIterator<Teardown> iterator = list.listIterator(list.size());
        while (iterator.hasPrevious()) {
            Teardown teardown = iterator.previous();
            if (teardown != null) {
                try {
                    teardown.close();
                } catch (Throwable th) {
                    logSafely("BranchSearchInternal.dispatchTeardown", th.getMessage(), th);
                }
            }
        }
        this.onTearDown.clear();
    }

    public BranchConfig getBranchConfig() {
        return this.branchConfig;
    }

    public SessionState getSessionState() {
        return this.sessionState;
    }

    public io.branch.search.internal.cache.ScopedCache getCache() {
        // Reads the cache config from cacheWorkflow, which was built on the remote config store.
        return this.cacheWorkflow.getCacheConfig();
    }

    public io.branch.search.internal.retry.RetryScheduler getRetryPolicy() {
        return this.retryPolicy;
    }

    public Context getContext() {
        return this.appContext;
    }

    public CrashHelper getAnalyticsManager() {
        return this.analyticsManager;
    }

    /** The analytics that events are tracked through (eventLogger). */
    public AnalyticsManager getAnalytics() {
        return this.eventLogger;
    }

    /** Tracks the clicks on results (eventLogger's trackClick). */
    public AnalyticsManager getClickTracker() {
        return this.eventLogger;
    }

    public io.branch.search.internal.interfaces.LocalInterface getLocalInterface() {
        return this.engine;
    }

    /**
     * The search context that jobs and the content provider run with, the same one createContext
     * builds.
     */
    public io.branch.search.internal.context.SearchContext defaultSearchContext() {
        return createContext();
    }

    public io.branch.search.internal.interfaces.LocalInterface getServiceHub() {
        // Returns engine rather than the serviceHub field. The two hold the same object, since the
        // constructor assigns both and teardown nulls both.
        return this.engine;
    }

    public io.branch.search.internal.interfaces.SearchRequestClient getCacheInterface() {
        return this.cacheInterface;
    }

    public RemoteConfiguration getSessionStatus() {
        // Despite the name, this returns the remote configuration from logger, not any state held
        // by sessionState.
        return this.logger.getRemoteConfig();
    }

    public io.branch.search.internal.util.Cache getDeviceConfig() {
        return this.deviceConfig;
    }

    public io.branch.search.internal.workflow.WorkflowComponents getWorkflowProcessor() {
        return this.workflowProcessor;
    }

    public final void stopBackground() {
        // Unlike teardown, this uses Looper.quit, so messages still queued are dropped instead of
        // run.
        this.backgroundHandler.getLooper().quit();
    }

    public final DatabaseExecutor createSqlSource() {
        // The returned executor never runs queries; it hands back the default value it is given.
        return new PassThroughSqlSource(this);
    }

    public void flushActions() {
        io.branch.search.internal.workflow.action.SsmlWorkflowAction.INSTANCE.flush();
    }

    public void refreshAnalytics() {
        // Passes false where startSession passes true, and does not touch the crash-reporting
        // flag.
        this.analyticsManager.handleSessionAnalytics(getSessionStatus(), this.eventLogger, false);
    }

    public final void startSession() {
        // Called by initialize right after construction. It applies session analytics with true,
        // then the crash-reporting flag from the same configuration.
        RemoteConfiguration sessionStatus = getSessionStatus();
        this.analyticsManager.handleSessionAnalytics(sessionStatus, this.eventLogger, true);
        this.analyticsManager.updateCrashReportingFlag(sessionStatus);
    }
}
