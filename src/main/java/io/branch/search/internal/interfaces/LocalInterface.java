/*
 * Connects the search core to its local SQLite stores: the constructor wires the raw SQLite
 * manager and the cache to each other and registers a locale-change receiver, and the record
 * methods forward click, request, impression and tracking records to the cache. Bundle update and
 * activation calls go straight to the raw SQLite manager. Each cache-facing method checks at call
 * time that a cache exists and that the config is not disabled, and otherwise drops its input or
 * returns null. close only unregisters the locale receiver.
 */
package io.branch.search.internal.interfaces;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import search.suggest.UnifiedEntity;

import io.branch.search.internal.AppInfo;
import io.branch.search.internal.BranchSearchCore;
import io.branch.search.internal.BranchEvent;
import io.branch.search.internal.Teardown;
import io.branch.search.internal.health.HealthMonitor;
import io.branch.search.internal.rawsqlite.BundleUpdateService;
import io.branch.search.internal.rawsqlite.RawSQLiteManager;
import io.branch.search.internal.services.BranchServiceManager;
import io.branch.search.internal.services.Services;
import io.branch.search.internal.services.ServicesImpl;
import io.branch.search.internal.shared.IBranchOnRawSQLEvents;
import io.branch.search.internal.sqlite.BranchSQLiteManager;
import io.branch.search.internal.sqlite.aggregates.HistoricalTrackingStatus;
import io.branch.search.internal.sqlite.analytics.AppClickRecord;
import io.branch.search.internal.sqlite.analytics.SearchClickRecord;
import io.branch.search.internal.sqlite.analytics.UnifiedEntityRecord;
import io.branch.search.internal.sqlite.analytics.UnifiedVirtualRequestRecord;
import io.branch.search.internal.util.AppContextHelper;
import io.branch.search.internal.workflow.WorkflowJsonKtKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocalInterface implements Teardown {

    @NonNull public final ServicesImpl services;
    @NonNull public final BranchSearchCore logger;
    @NonNull public final Context context;
    /**
     * Handler the locale receiver is registered with; when null, Android delivers the broadcast on
     * the main thread.
     */
    @Nullable public Handler handler;

    @Nullable public BranchSQLiteManager cache;
    @NonNull public RawSQLiteManager rawSqlEvents;

    /**
     * Set once by registerLanguageReceiver and never cleared afterwards, not even by
     * unregisterLanguageReceiver.
     */
    @Nullable public BroadcastReceiver languageReceiver;

    /** The activation state that the content provider's Activate/Deactivate events switch. */
    @NonNull public final Activation activation;

    /**
     * @param logger The main instance of {@link BranchSearchCore}
     * @param handler Handler on which language change broadcasts are delivered
     */
    public LocalInterface(
            @NonNull BranchSearchCore logger,
            @Nullable Handler handler,
            @NonNull ServicesImpl services,
            @NonNull RawSQLiteManager rawSql,
            @Nullable BranchSQLiteManager cache,
            @NonNull HealthMonitor healthMonitor
    ) throws InterruptedException {
        this.context = logger.getContext();
        this.logger = logger;
        this.handler = handler;
        this.cache = cache;
        this.rawSqlEvents = rawSql;
        // Handed to addTeardown before the disabled check, so this happens even when nothing else
        // is set up.
        logger.addTeardown(this);
        this.services = services;
        this.activation = new Activation(logger);

        // A disabled config stops here: the stores stay uninitialized and no receiver is
        // registered, so languageReceiver stays null and close does nothing.
        if (logger.getBranchConfig().isDisabled()) return;

        // The cache becomes a listener of the raw store before either is initialized. The raw
        // store is then initialized with the cache before the cache is initialized with the raw
        // store, and both share the one health monitor.
        rawSql.addListener(cache);
        rawSql.initialize(cache, healthMonitor);
        cache.initialize(rawSql, healthMonitor);
        registerLanguageReceiver(context);
    }

    public void activate() {
        rawSqlEvents.updateIfNeeded();
    }

    /**
     * The flag goes straight to requestBundleUpdate; this class keeps no enabled state of its own.
     */
    public void setEnabled(boolean enabled) {
        rawSqlEvents.requestBundleUpdate(enabled);
    }

    /**
     * Schedules the library's jobs with the system JobScheduler.
     */
    public BranchServiceManager getBranchServiceManager() {
        // Builds a fresh manager on every call, and getJobRunner returns one of these fresh
        // instances too.
        return new BranchServiceManager(context);
    }

    /**
     * Runs the bundle update that the job service started on the raw SQLite worker; the service
     * hears its end through its IBranchOnRawSQLEvents callbacks.
     */
    public void startBundleUpdate(@NonNull io.branch.search.internal.rawsqlite.BundleUpdateService service) {
        // Same dispatchEvents path as setRawSqlListener, but without its null check.
        rawSqlEvents.dispatchEvents(service);
    }

    /**
     * Schedules the library's jobs and tells whether the device is offline.
     */
    public BranchServiceManager getJobRunner() {
        return getBranchServiceManager();
    }

    /** The bundle's cached queries, as a bundle update clears and rebuilds them. */
    @NonNull
    public io.branch.search.internal.rawsqlite.BundleStore getBundleStore() {
        // A new store is built around the shared raw manager on each call.
        return new io.branch.search.internal.rawsqlite.BundleStore(rawSqlEvents);
    }

    @NonNull
    public Services getServices() {
        return services;
    }

    /**
     * Each record method below uses the same guard: a missing cache or a disabled config drops the
     * record without error.
     */
    public void onEventRecorded(@NonNull AppClickRecord record) {
        if (cache != null && !logger.getBranchConfig().isDisabled())
        cache.enqueueAppClick(record);
    }

    public void onSessionRecorded(@NonNull SearchClickRecord record) {
        if (cache != null && !logger.getBranchConfig().isDisabled())
        cache.addClickSearch(record);
    }

    public void onEventsRecorded(
            @NonNull UnifiedVirtualRequestRecord requestRecord,
            @NonNull List resultRecords) {
        if (cache != null && !logger.getBranchConfig().isDisabled())
        cache.enqueueVirtualRequest(requestRecord, resultRecords);
    }

    /** Records a virtual request with its results, each stored with the time of this call. */
    public void recordRequest(@NonNull UnifiedVirtualRequestRecord requestRecord, @NonNull List<UnifiedEntity> results) {
        // One timestamp is taken before the loop, so every converted record carries the same time;
        // for three results, all three get this value. An empty list still forwards the request
        // with no results.
        long now = System.currentTimeMillis();
        List<UnifiedEntityRecord> records = new ArrayList<>();
        for (UnifiedEntity result : results) records.add(WorkflowJsonKtKt.toAnalyticsRecord(result, now));
        // Going through onEventsRecorded applies the cache and disabled checks only after
        // conversion, so the conversion runs even when the records are then dropped.
        onEventsRecorded(requestRecord, records);
    }

    public void onEventsBatch(@NonNull List records) {
        if (cache != null && !logger.getBranchConfig().isDisabled())
        cache.enqueueImpressions(records);
    }

    public void onAggregateRecorded(@NonNull HistoricalTrackingStatus aggregate) {
        if (cache != null && !logger.getBranchConfig().isDisabled())
        cache.enqueueTrackingStatus(aggregate);
    }

    public void setRawSqlListener(@NonNull IBranchOnRawSQLEvents listener) {
        RawSQLiteManager manager = rawSqlEvents;
        // Checked against null although the field is marked non-null; with a null manager the
        // listener is never called.
        if (manager != null) {
            manager.dispatchEvents(listener);
        }
    }

    @Override
    public void close() {
        // Uses the context from construction, the same one the receiver was registered on.
        unregisterLanguageReceiver(context);
    }

    @Nullable
    public RawSQLiteManager getRawSql() {
        return rawSqlEvents;
    }

    /**
     * Returns the same instance as getRawSql, not a new object.
     */
    @NonNull
    public RawSQLiteManager getRawSqlCopy() {
        return rawSqlEvents;
    }

    @Nullable
    public BranchSQLiteManager getCache() {
        return cache;
    }

    @Nullable
    public HistoricalTrackingStatus getAggregates() {
        // Null both when there is no cache and when the config is disabled.
        if (cache != null && !logger.getBranchConfig().isDisabled()) {
            return cache.getTrackingStatus();
        } else {
            return null;
        }
    }

    public final void registerLanguageReceiver(@NonNull Context context) {
        // A second call keeps the first receiver and only logs, so one broadcast is never handled
        // twice by this object.
        if (languageReceiver == null) {
            languageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Locale appLocale = AppInfo.getLocale(context);
                    // Acts only when a language is stored and differs from the current locale's
                    // tag; a stored null means nothing happens. For stored en-US and a new locale
                    // fr-FR, the tags differ and the steps below run.
                    if (logger.getSessionState().getLanguage() != null
                            && !logger.getSessionState().getLanguage().equals(appLocale.toLanguageTag())) {
                        // Clearing the stored language means a later broadcast finds null and does
                        // nothing until a language is stored again.
                        logger.getSessionState().clearLanguage();
                        logger.getBranchConfig().setAppContext(new AppContextHelper(context));
                        BundleUpdateService.expediteScheduledBundleUpdate(logger);
                        BranchEvent.ON_LANGUAGE_CHANGED.dispatch(new android.os.Bundle());
                    }
                }
            };

            // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so other apps
            // cannot send to it, while system broadcasts such as ACTION_LOCALE_CHANGED still
            // arrive; older versions take no such flag.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                context.registerReceiver(languageReceiver,
                        new IntentFilter(Intent.ACTION_LOCALE_CHANGED),
                        null,
                        handler,
                        Context.RECEIVER_NOT_EXPORTED);
            else
                context.registerReceiver(languageReceiver,
                        new IntentFilter(Intent.ACTION_LOCALE_CHANGED),
                        null,
                        handler);
        } else {
            logger.logMessage("LocalInterface", "Registering duplicate callback for language changes.");
        }
    }

    public final void unregisterLanguageReceiver(@NonNull Context context) {
        // languageReceiver is left set, so a later registerLanguageReceiver only logs the
        // duplicate message and registers nothing. A second unregister passes the same receiver to
        // unregisterReceiver again, which Android rejects with IllegalArgumentException.
        if (languageReceiver != null)
            context.unregisterReceiver(languageReceiver);
    }
}
