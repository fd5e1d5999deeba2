package io.branch.search.internal.rawsqlite;

import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import app.workflow.WorkflowsRegistry;
import io.branch.search.internal.AnalyticsManager;
import io.branch.search.internal.BranchAppStoreRequest;
import io.branch.search.internal.BranchSearchCore;
import io.branch.search.internal.LocalError;
import io.branch.search.internal.LinkType;
import io.branch.search.internal.analytics.AnalyticsLog;
import io.branch.search.internal.analytics.VirtualRequest;
import io.branch.search.internal.health.HealthMonitor;
import io.branch.search.internal.image.ImageDownloader;
import io.branch.search.internal.image.ImageRequest;
import io.branch.search.internal.interfaces.SearchRequestClient;
import io.branch.search.internal.logger.LogCategory;
import io.branch.search.internal.logger.api.BranchLogger;
import io.branch.search.internal.multiprocess.FeatureFlags;
import io.branch.search.internal.postprocess.AppStorePostProcessor;
import io.branch.search.internal.rawsqlite.accum.AdRowMapper;
import io.branch.search.internal.rawsqlite.BindingResolver.DefaultBindingResolver;
import io.branch.search.internal.rawsqlite.BindingResolver.RequestBindingResolver;
import io.branch.search.internal.rawsqlite.bundle.BundleAction;
import io.branch.search.internal.rawsqlite.bundle.Query;
import io.branch.search.internal.services.ServiceRegistry;
import io.branch.search.internal.shared.IBranchOnRawSQLEvents;
import io.branch.search.internal.sqlite.LocalTable;
import io.branch.search.internal.threading.WorkerThreadExecutor;
import io.branch.search.internal.transport.TransportChannel;
import io.branch.search.internal.util.AppContextHelper;
import io.branch.search.internal.util.JsonUtils;
import io.branch.search.internal.util.Outcome;
import io.branch.search.internal.workflow.CancellationToken;
import io.requery.android.database.sqlite.SQLiteDatabase;
import io.requery.android.database.sqlite.SQLiteGlobal;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

import static io.branch.search.internal.logger.LogCategory.BundleUpdates;
import static io.branch.search.internal.logger.LogCategory.Init;

/**
 * Uses SQLite to provide ways to retrieve various data.
 * Databases are created, updated and deleted by the actions of a downloaded bundle.
 */
public class RawSQLiteManager {

    /**
     * Each constant's name is used as-is to build its setup/teardown id, so renaming a constant
     * changes the id that is looked up.
     */
    public enum SearchScope {
        app_store,
        local_search,
        ads_local_search,
        zero_state,
        ads_zero_state,
        ads_zero_state_fallback;

        /**
         * For example, app_store gives "setup_teardown_app_store".
         */
        public String getSetupTeardownName() {
            return "setup_teardown_" + name();
        }
    }

    @NonNull public final BranchSearchCore branch;
    @NonNull public final ActivityManager activityManager;

    public RawSQLiteManager(@NonNull BranchSearchCore branch) {
        this.branch = branch;
        this.activityManager = branch.getContext().getSystemService(ActivityManager.class);
    }

    /**
     * Listeners are called in the order they were added, on whichever thread applies the action.
     */
    @NonNull public final List<RawSQLiteListener> listeners = new ArrayList<>();
    @NonNull public final WorkerThreadExecutor executor = new WorkerThreadExecutor("RawSQLiteManager");
    @NonNull public ScheduledQueryManager bundleUpdater;

    /**
     * Tracks database updates
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public interface RawSQLiteListener {
        /**
         * Called after an update action has been applied to a database.
         * @param rawSQLiteDatabase the opened RawSQLiteDatabase
         */
        void onDatabaseOpened(@NonNull RawSQLiteDatabase rawSQLiteDatabase);

        /**
         * Called when a database has been created and registered.
         * @param rawSQLiteDatabase the created RawSQLiteDatabase
         */
        void onDatabaseReady(@NonNull RawSQLiteDatabase rawSQLiteDatabase);
        /**
         * Called when database deleted
         * @param dbName the deleted DB alias
         */
        void onDatabaseDeleted(@NonNull String dbName);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public interface WhitelistProvider {
        Set<io.branch.search.internal.sqlite.LocalTable> getWhitelist(@NonNull final String dbName);
    }

    /**
     * Stays null until initialize() runs. Every method that uses the store assumes initialize()
     * has already been called.
     */
    @RestrictTo(RestrictTo.Scope.TESTS)
    @Nullable public RawSqliteState store = null;

    /**
     * The open raw databases; none before initialize().
     */
    public List<RawSQLiteDatabase> getDatabases() {
        return store == null ? new ArrayList<>() : store.getOpenDbs();
    }

    //region ------------------- INSTANCE -------------------

    /**
     * Creates the database store and the scheduled query manager.
     * @param whitelistProvider whitelist provider
     * @param branchHealth health monitor
     */
    public void initialize(@NonNull WhitelistProvider whitelistProvider, @Nullable HealthMonitor branchHealth) {
        final Context context = branch.getContext();
        // The low-RAM flag is global to SQLite, so it is set before the store opens any database.
        setLowRamMode(context);
        int version = branch.getSessionStatus().getVersion();
        // Every scope except local_search and zero_state is passed to the store.
        store = new RawSqliteState(whitelistProvider, context, version, new HashSet<>(Arrays.asList(
                SearchScope.app_store,
                SearchScope.ads_local_search,
                SearchScope.ads_zero_state,
                SearchScope.ads_zero_state_fallback
        )), branchHealth);
        // The updater is built from the store, so it must be created after the store.
        bundleUpdater = new ScheduledQueryManager(branch, store);
    }

    /**
     * Fetches the remote bundle on the worker thread.
     * @param rawSQLEventsListener listener to dispatch onto
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void dispatchEvents(@NonNull final IBranchOnRawSQLEvents rawSQLEventsListener) {
        // The remote fetch blocks, so it runs on the worker thread. A JSONException is rethrown
        // unchecked on that thread.
        executor.execute(() -> {
            try {
                fetchRemoteBundle(rawSQLEventsListener);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        });
    }

    public final void clearDatabases() {
        store.clearPrecompute();
    }

    /**
     * Anything marked for image preloading: the URLs returned by the image queries are downloaded.
     * @param action action to process
     */
    public final void preloadImages(@NonNull final BundleAction action) {
        // Only entries with both a query and binds are used. Each entry key must be a LinkType
        // constant name, or valueOf throws once the query has already run.
        for (Map.Entry<String, Query> entry : action.getImageQueries().entrySet()) {
            if (entry.getValue().getQuery() != null && entry.getValue().getBinds() != null) {
                List<String> urls = store.query(action.getDBName(), entry.getValue().getQuery(), entry.getValue().getBinds(), new DefaultBindingResolver(), CursorMapper.STRING_MAPPER, new CancellationToken());
                ImageDownloader downloader = ImageDownloader.Companion.getOrCreate(new AppContextHelper(branch.getContext()), branch.logger, branch.eventLogger, branch.networkClient, branch.database);
                LinkType type = LinkType.valueOf(entry.getKey());
                for (String url : urls) {
                    downloader.startDownload(new ImageRequest(url, type));
                }
            }
        }
    }

    /**
     * Applies an update action to a DB and notifies the listeners.
     * @param action the update action
     */
    public final void updateDatabase(@NonNull final BundleAction action) {
        final WorkflowsRegistry config = branch.getWorkflowProcessor().getConfig();
        // Listeners are told only after the store has applied the action, so they see the updated
        // database.
        RawSQLiteDatabase db = store.applyBundleAction(action, config);
        for (RawSQLiteListener listener : listeners) {
            listener.onDatabaseOpened(db);
        }
    }


    /**
     * Configures SQLite for low-RAM devices.
     * @param context the app Context
     */
    public final void setLowRamMode(@NonNull Context context) {
        SQLiteGlobal.setLowRamDevice(context.getSystemService(ActivityManager.class).isLowRamDevice());
    }

    /**
     * Schedules a bundle update if enabled.
     * @param ignoreScheduleDue if this we should ignore hours between last done update and now.
     */
    public void requestBundleUpdate(boolean ignoreScheduleDue) {
        // Registration always happens, but scheduling happens only when the feature flag is off.
        ServiceRegistry.register(branch);
        if (!FeatureFlags.isEnabled(branch.getContext())) {
            // A delay of 0 asks for the update without extra waiting.
            BundleUpdateService.scheduleBundleUpdate(branch, 0, ignoreScheduleDue);
            bundleUpdater.scheduleHourly();
        }
    }

    /**
     * Applies config options related to raw sqlite.
     * @param config the [sub] config
     */
    public void applyConfig(@NonNull JSONObject config) {
        store.addDatabaseVersions(config);
    }

    /**
     * Logs all results of the processing.
     * @param results list of messages
     * @param requestId id of request
     */
    public final void logFailures(@NonNull ArrayList<String> results, String requestId) {
        for (String result : results) {
            Map<String, Object> extras = new HashMap<>();
            extras.put("request_id", requestId);
            // Each result holds a %s placeholder, which is filled with the
            // request id. The id is also sent as an extra.
            branch.logWithMap("BRANCH_RawSQLiteManager.processUpdates", result.replace("%s", String.valueOf(requestId)), extras);
        }
    }

    /**
     * Passes the JSON object on as a string, if present.
     * @param query the query as JSON
     */
    public void logEvent(final @Nullable JSONObject query) {
        if (query != null) {
            branch.applyLink(query.toString());
        }
    }

    /**
     * Checks updates.
     */
    public void updateIfNeeded() {
        SdkPreferences preferences = SdkPreferences.getInstance(branch.getContext());
        // An expedited update is requested only when the bundle is remote and the store reports
        // itself compromised.
        if (preferences.isRemoteBundle() && store.checkCompromised()) {
            BundleUpdateService.expediteScheduledBundleUpdate(branch);
        }
    }
    //endregion

    //region ------------------- QUERYING METHODS -------------------

    /**
     * Makes an app store query.
     *
     * @param rawRequest        the client request
     * @param request1          the app store request
     * @param geo_info          the config geo_info object
     * @param cancellationToken the cancellation token
     * @return list of results
     */
    public List queryAppStore(VirtualRequest rawRequest, BranchAppStoreRequest request1, @Nullable JSONObject geo_info, @NonNull final CancellationToken cancellationToken) {
        // Binds come first from the request, then from the geo values. Rows are mapped to ads for
        // this request.
        return store.query(
                SearchScope.app_store,
                CompositeBinder.fromJson(new RequestBindingResolver(request1, rawRequest), AppStorePostProcessor.getValues(geo_info)),
                new AdRowMapper(rawRequest),
                cancellationToken);
    }

    //endregion

    //region ------------------- BUNDLE LOADING DATA -------------------

    public void addListener(@NonNull RawSQLiteListener listener) {
        listeners.add(listener);
    }

    /**
     * Fetches a remote bundle.
     * @param listener listener for callbacks
     */
    public final void fetchRemoteBundle(@NonNull final IBranchOnRawSQLEvents listener) throws JSONException {
        // The request body starts from the store's database JSON. Session, config, workflow and
        // slot diagnostics are then added to it.
        JSONObject diag = store.getDbsJson();
        BranchLogger.logDebug(LogCategory.BundleUpdates, "Requesting remote bundle");
        final String requestUrl = Uri.parse(branch.getBranchConfig().getUrl()).buildUpon().build().toString();
        branch.getSessionState().addSessionInfo(diag);
        branch.getBranchConfig().populateConfig(diag, new AppContextHelper(branch.getContext()), branch.getSessionStatus());
        try {
            diag.put("workflows", JsonUtils.toJsonArray(branch.getWorkflowProcessor().getWorkflows()));
        } catch (JSONException e) {
            // A failure here is only logged, so the bundle request is still sent without workflow
            // info.
            BranchLogger.logError("BRANCH_RawSQLiteManager", "Unable to add workflows info", e);
        }
        DatabaseSlot.addDatabaseDiagnostics(diag, true);
        // This blocks until the transport answers, so it must not run on the main thread.
        final Outcome outcome = SearchRequestClient.sendBlocking(requestUrl, diag.toString(), TransportChannel.LOCAL_CONTENT, branch, AnalyticsManager.getWindowId());
        runBundleUpdate(outcome, listener);
    }

    /**
     * Starts the bundle update process.
     *
     * @param listener Called when update is over or never started because db not re-created
     */
    public void runBundleUpdate(Outcome outcome, @NonNull final IBranchOnRawSQLEvents listener) {
        // Holds the lock for the whole update, so only one bundle update runs at a time. The
        // bundle store is cleared first and committed after loading, even when loading failed.
        BranchLogger.logDebug(BundleUpdates, "startBundleUpdate");
        lock.lock();
        try {
            branch.serviceHub.getBundleStore().clear();
            BranchLogger.logDebug(BundleUpdates, "Executing bundle update: " + new Date());
            // The given listener is notified before the config listeners, both at init and at
            // completion.
            listener.onBundleUpdateInit();
            for (IBranchOnRawSQLEvents listener1 : branch.getBranchConfig().getListeners()) {
                listener1.onBundleUpdateInit();
            }

            // max age, filled in while loading the bundle
            final long[] maxAge = {86_400_000L};
            final ArrayList<String> result = new ArrayList<>();
            // Stays "error" if loading never fills in a request id, so failure logs still carry a
            // value.
            final String[] requestId = {"error"};
            boolean success;
            try {
                // A successful outcome loads the stream. An error outcome logs the error and
                // yields false.
                success = outcome.fold(
                        stream -> loadBundleStream(result, requestId, maxAge, (InputStream) stream),
                        error -> RawSQLiteManager.logLoadError((LocalError) error));

            } catch (Exception ex) {
                AnalyticsLog.log("BRANCH_RawSQLiteManager.bundleInner", ex);
                BranchLogger.logError(BundleUpdates, "Failed loading the bundle", ex);
                success = false;
            }
            try {
                branch.getCache().clear();
                branch.serviceHub.getBundleStore().commit();
                BranchLogger.logInfo(Init, "REBUILD QUERIES SUCCESS");
            } catch (Throwable t){
                BranchLogger.logError(Init, "Unable to rebuild queries", t);
            }

            // Frees SQLite's cached memory after a heavy update on low-RAM devices.
            if (activityManager.isLowRamDevice()) {
                SQLiteDatabase.releaseMemory();
            }
            listener.onBundleUpdateComplete(success, maxAge[0]);
            for (IBranchOnRawSQLEvents listener1 : branch.getBranchConfig().getListeners()) {
                listener1.onBundleUpdateComplete(success, maxAge[0]);
            }
            BranchLogger.logDebug(BundleUpdates, "Finished updating bundle");

        } catch (Exception ex) {
            AnalyticsLog.log("BRANCH_RawSQLiteManager.bundle", ex);
            BranchLogger.logError(BundleUpdates, "Failed to load bundle", ex);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Logs the error when loading a bundle fails.
     * @param bundleLoadError the error
     */
    @NonNull
    public static Boolean logLoadError(LocalError bundleLoadError) {
        BranchLogger.logDebug("BRANCH_RawSQLiteManager", "(bundle) load: got LocalError. " + bundleLoadError.errorMessage());
        return false;
    }

    /**
     * Executes a bundle stream load
     * @param results where we collect the results of bundle parsing
     * @param requestId we fill this in
     * @param maxAge array with a single entry: max age. we fill this in
     * @param bundleStream the stream to parse
     * @return success value
     */
    @NonNull
    public final Boolean loadBundleStream(ArrayList<String> results, String[] requestId, long[] maxAge, InputStream bundleStream) {
        // The callback fills results, requestId[0] and maxAge[0] while parsing. Failures are
        // logged only afterwards, so they carry the received request id.
        boolean success = BundleLoader.loadBundle(bundleStream, new LoadCallback(this, results, requestId, maxAge));
        logFailures(results, requestId[0]);
        return success;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void processAction(@NonNull BundleAction action, ArrayList<String> processingResults) {
        try {
            // Only the first matching action type is applied.
            if (action.isCreate()) {
                createDatabase(action);
            } else if (action.isUpdate()) {
                updateDatabase(action);
            } else if (action.isImagePreLoad()) {
                preloadImages(action);
            } else if (action.isDelete()) {
                deleteDatabase(action.getDBName());
            } else if (action.isClearImages()) {
                ImageDownloader downloader = ImageDownloader.Companion.getOrCreate(new AppContextHelper(branch.getContext()), branch.logger, branch.eventLogger, branch.networkClient, branch.database);
                downloader.release();
            } else if (action.isSsmlUpdate()) {
                BundleQueryRunner.executeSsmlQueries(this, action);
            } else {
                // put the failure return
                processingResults.add("Bundle ACTION processing failed (request_id: %s), Unkwown type" + action.getAction());
            }
        } catch (Exception ex) {
            // Exceptions are recorded as failure messages rather than thrown to the caller.
            processingResults.add("Bundle ACTION(" + action.getAction() + ") processing failed (request_id: %s) " + ex.getClass().getSimpleName() + ": " + ex.getMessage());
        }
    }

    /**
     * Creates a DB.
     * @param action action to apply
     */
    public final void createDatabase(@NonNull BundleAction action) throws Exception {
        // The file is created under the BLUE-prefixed name, while the store and listeners use the
        // bare alias.
        final String baseName = DatabaseSlot.BLUE.prefixedName(action.getDBName());
        Context context = branch.getContext();
        int version = branch.getSessionStatus().getVersion();
        WorkflowsRegistry config = branch.getWorkflowProcessor().getConfig();
        // if exists, throw, since it should never happen
        File existingDb = context.getDatabasePath(baseName);
        if (existingDb.exists()) {
            throw new IllegalStateException("Database file already exists!!!!! Panic!!! " + existingDb.getAbsolutePath());
        }

        // lets open it
        Set<LocalTable> whitelist = new HashSet<>();
        for (String table : action.getWhitelistSet()) {
            whitelist.add(LocalTable.valueOf(table));
        }
        final RawSQLiteDatabase db = new RawSQLiteDatabase(baseName, action.getDBName(), version, context, whitelist);
        // runInTransaction returns the error instead of throwing it; it is rethrown here, and
        // processAction records it.
        Exception runInCallbackError = db.runInTransaction(new BundleDatabaseWriter(action, config));
        if (runInCallbackError != null) {
            throw runInCallbackError;
        }
        // The database is registered only after its data is written. The old database is deleted
        // only after the new one is registered.
        onDatabaseCreated(db);
        // remove if there's a DB to remove
        if (!TextUtils.isEmpty(action.getDeleteDb())) {
            deleteDatabase(action.getDeleteDb());
        }
    }

    /**
     * Notifies listeners that a database is ready.
     * @param rawSQLiteDatabase the opened RawSQLiteDatabase
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void onDatabaseCreated(@NonNull RawSQLiteDatabase rawSQLiteDatabase) {
        // Registered before notifying, so listeners can already find the database in the store.
        store.registerDb(rawSQLiteDatabase);
        for (RawSQLiteListener listener : listeners) {
            listener.onDatabaseReady(rawSQLiteDatabase);
        }
    }

    /**
     * Deletes the requested DB.
     * @param dbName the DB name, not prefixed.
     */
    public final void deleteDatabase(final String dbName) {
        // A null or empty name does nothing, and no listener is called.
        if (!TextUtils.isEmpty(dbName)) {
            store.deleteDb(dbName);
            for (RawSQLiteListener callback : listeners) {
                callback.onDatabaseDeleted(dbName);
            }
        }
    }

    public void cancelUpdates() {
        bundleUpdater.executeScheduledQueries();
    }

    @RestrictTo(RestrictTo.Scope.TESTS)
    public RawSqliteState getStore() {
        return store;
    }

    /**
     * Serializes runBundleUpdate. Being reentrant, the holding thread may take it again.
     */
    public final ReentrantLock lock = new ReentrantLock();

    public void closeStore() {
        store.resetCache();
    }

    @NonNull
    public List<String> getDatabaseNames() {
        // Returns the names of the databases the store currently has open.
        List<String> names = new ArrayList<>();
        for (RawSQLiteDatabase db : store.getOpenDbs()) names.add(db.getCannonicalName());
        return names;
    }

    //endregion
}
