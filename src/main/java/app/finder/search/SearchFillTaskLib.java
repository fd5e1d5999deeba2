/*
 * One small object serves several callback roles, and each role reads the same three fields
 * (owner, context and delayMillis) cast to the types it expects, so an instance only works in the
 * role its creator built it for. As a database function it adds to a dropped-event count kept per
 * log source and reason. As an availability handler it prepares a session. As a guarded task it
 * computes a backend's next request time and runs a handler in a store transaction. It also
 * forwards an analytics listener event, asks a remote-config fetcher to fetch, and attaches a
 * timeout to a future.
 */
package app.finder.search;

import concurrent.callbacks.Completer;
import concurrent.callbacks.CompleterFuture;
import concurrent.callbacks.CompleterHandler;
import concurrent.callbacks.DelegateFuture;

import app.answers.AlteFenPresenter;
import app.deferred.AvailabilityHandler;
import app.deferred.InstanceProvider;
import app.futures.CancelRunnable;
import app.futures.Tasks;
import app.futures.TimeoutRunnable;
import app.logging.DropReason;
import app.persistence.DbFunction;
import app.persistence.SqliteStore;
import app.remoteconfig.RemoteConfigFetcher;
import app.render.RenderConfig;
import app.scheduling.UploadScheduler;
import app.search.base.ResultListener;
import app.registry.ServiceRegistry;
import app.session.SessionComponent;
import app.sync.GuardedTask;
import app.transport.BackendEntry;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;

import com.google.common.util.concurrent.ListenableFuture;
import com.mi.appfinder.common.bean.AdRequestBean;
import com.mi.appfinder.common.bean.AppEntity;
import com.mi.appfinder.common.bean.FinderContainer;
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.util.ListenerSet;
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.analytics.AnalyticsListener;
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

import app.finder.json.MultiImageHolder;
import app.finder.RecentUsageUtil;
import app.finder5.AppFinder;
import app.finder5.FinderHolder;
import app.finder5.SearchParams;
import app.finder5.SearchTask;
import app.perf.PerformanceTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import com.mi.appfinder.ui.config.remote.FetchCallback;
import v4.FetchContinuation;

import logging.Logger;
import v5.SessionData;

/**
 * Library roles of SearchFillTask (the datatransport drop counter and
 * upload scheduler, a crashlytics native session open, an analytics listener event, a remote-config
 * fetch, a future timeout), with the constructors; nothing in the build creates them (the tree builds kind 0:
 * the finder search result fill and the AI answer timeout). Kept here whole, left out of the build.
 */
public final class SearchFillTaskLib implements ResultListener, CompleterHandler, GuardedTask, DbFunction, FetchContinuation, ListenerSet.Event, AvailabilityHandler {
    /**
     * Read only by attachCompleter: 1 treats owner as a CompleterFuture, and any other value
     * treats it as a ListenableFuture.
     */
    public final int kind;
    /**
     * Cast per role to a log source string, the string given to prepareSession, an
     * UploadScheduler, an analytics event time, a RemoteConfigFetcher or a future.
     */
    public final Object owner;
    /**
     * Its meaning follows the role: dropped events to add, an offset added to the scheduler clock,
     * an elapsed time, the value handed to fetchIfNeeded, or a timeout in milliseconds.
     */
    public final long delayMillis;
    /**
     * Cast per role to a DropReason, SessionData, a BackendEntry, the event payload, a map of
     * default values, or the RenderConfig that schedules timeouts.
     */
    public final Object context;

    /**
     * The two constructors differ only in argument order and fill the same four fields.
     */
    public SearchFillTaskLib(Object owner, long amount, Object target, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.delayMillis = amount;
        this.context = target;
    }

    public SearchFillTaskLib(Object owner, Object target, long amount, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.context = target;
        this.delayMillis = amount;
    }

    /**
     * Upserts a tally. It first asks whether a row exists for this source and reason, then inserts
     * the amount or adds it to the stored count. For example, amount 3 with no row inserts a count
     * of 3, and a later call with 2 raises it to 5.
     */
    @Override
    public Object apply(Object db) {
        SQLiteDatabase database = (SQLiteDatabase) db;
        String[] selectionArgs = new String[2];
        // The reason is stored as its number: as a string in the bound selection arguments, and as
        // an int column value on insert.
        int reasonInt = ((DropReason) context).number;
        String reason = Integer.toString(reasonInt);
        String logSource = (String) owner;
        selectionArgs[0] = logSource;
        selectionArgs[1] = reason;
        Cursor cursor = database.rawQuery("SELECT 1 FROM log_event_dropped WHERE log_source = ? AND reason = ?", selectionArgs);
        boolean exists;
        // Only the presence of a row matters, hence SELECT 1. The finally block closes the cursor
        // even if getCount throws.
        try {
            exists = cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
        long amount = this.delayMillis;
        if (!exists) {
            ContentValues values = new ContentValues();
            values.put("log_source", logSource);
            values.put("reason", reasonInt);
            values.put("events_dropped_count", amount);
            database.insert("log_event_dropped", null, values);
        } else {
            // The amount is a long, so it enters the SQL text as a number, while source and reason
            // stay bound arguments.
            database.execSQL("UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + " + amount + " WHERE log_source = ? AND reason = ?", new String[]{logSource, Integer.toString(reasonInt)});
        }
        return null;
    }

    @Override
    public void onAvailable(InstanceProvider provider) {
        // Runs once the deferred component is available. It hands the string owner, the amount and
        // the session data to prepareSession.
        SessionComponent component = (SessionComponent) provider.get();
        SessionData sessionData = (SessionData) context;
        component.prepareSession((String) owner, delayMillis, sessionData);
    }

    @Override
    public Object execute() {
        UploadScheduler handler = (UploadScheduler) owner;
        // The next request time is the scheduler clock's current time plus delayMillis; for
        // example, a clock at 10000 and a delay of 500 give 10500.
        long updateTime = handler.clock.getTime() + delayMillis;
        SqliteStore component = (SqliteStore) handler.eventStore;
        BackendEntry backendEntry = (BackendEntry) context;
        SearchResultHandler searchResultHandler = new SearchResultHandler(updateTime, backendEntry);
        component.runInTransaction(searchResultHandler);
        return null;
    }

    @Override
    public void invoke(Object o) {
        long elapsedTime = delayMillis;
        AnalyticsListener listener = (AnalyticsListener) o;
        // Passes the event time, payload and elapsed time to the collector's static helper,
        // together with the listener this event is being invoked for.
        DefaultAnalyticsCollector.i0((AnalyticsListener.EventTime) owner, context, elapsedTime, listener);
    }

    @Override
    public Object fetch(FetchCallback callback) {
        HashMap<String, Object> defaultValues = (HashMap<String, Object>) context;
        // The fetcher's result is returned as it is.
        return ((RemoteConfigFetcher) owner).fetchIfNeeded(callback, delayMillis, defaultValues);
    }

    /**
     * Both branches follow the same steps. They link the completer to the future's outcome, and if
     * the future is still pending they schedule a task on the RenderConfig after delayMillis
     * milliseconds. They then add a listener that cancels the scheduled task once the future
     * finishes. The returned string only labels the future.
     */
    @Override
    public Object attachCompleter(Completer completer) {
        String typeName;
        long amount;
        switch (this.kind) {
            case 1: {
                CompleterFuture future = (CompleterFuture) this.owner;
                typeName = "TimeoutFuture[";
                // Propagation is set up before the done check, so an already finished future still
                // completes the completer, and no timer is scheduled.
                Tasks.propagate(future, completer);
                DelegateFuture delegate = future.delegate;
                // Kind 1 tests and listens on the inner delegate, not on the outer
                // CompleterFuture.
                if (!delegate.isDone()) {
                    AlteFenPresenter task = new AlteFenPresenter(1, completer, future);
                    TimeUnit millis = TimeUnit.MILLISECONDS;
                    ScheduledFuture sched = ((RenderConfig) this.context).schedule(task, this.delayMillis, millis);
                    delegate.addListener(new CancelRunnable(sched, 1), Logger.directExecutor());
                }
                return typeName + future + "]";
            }
            default: {
                ListenableFuture future2 = (ListenableFuture) this.owner;
                typeName = "TimeoutFuture[";
                Tasks.propagate(future2, completer);
                if (!future2.isDone()) {
                    amount = this.delayMillis;
                    // Unlike the kind-1 task, this runnable is also given the timeout amount.
                    TimeoutRunnable task = new TimeoutRunnable(completer, future2, amount, 0);
                    TimeUnit millis2 = TimeUnit.MILLISECONDS;
                    ScheduledFuture sched = ((RenderConfig) this.context).schedule(task, amount, millis2);
                    future2.addListener(new CancelRunnable(sched, 0), Logger.directExecutor());
                }
                return typeName + future2 + "]";
            }
        }
    }
}
