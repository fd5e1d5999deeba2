/*
 * A timestamp and a target serve three roles, and each role casts the target to its own type. As a
 * database function it records a backend's next request time. As a completer handler it waits for
 * a camera session update. As a sample-eviction test it decides for a bandwidth statistic. The
 * roles share nothing beyond the two fields, so an instance only means something in the role that
 * matches the target it was built with.
 */
package app.finder.search;

import concurrent.callbacks.Completer;
import concurrent.callbacks.CompleterHandler;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import androidx.activity.x_2;

import app.finder.json.MultiImageHolder;
import app.finder5.AppFinder;
import app.finder5.FinderHolder;
import app.finder5.SearchParams;
import app.finder5.SearchTask;
import observers.Observer;
import app.perf.PerformanceTracker;
import app.persistence.DbFunction;
import app.priority.PriorityMapper;
import app.report.ReportState;
import app.registry.ServiceRegistry;
import app.storage.DataStore;
import app.transport.BackendEntry;

import com.mi.appfinder.common.bean.FinderContainer;
import com.mi.appfinder.common.bean.FinderEntity;
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.util.Clock;
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.upstream.experimental.SlidingWeightedAverageBandwidthStatistic;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import camera.capture.ProcessPictureCoroutine;
import camera.capture.SessionUpdateListener;

import logging.Logger;

/**
 * Library roles of SearchResultHandler (the datatransport backend
 * next-request upsert, a CameraX session-update completer, a bandwidth sample eviction), with the
 * constructors; nothing in the build creates them (the tree builds the finder search result role).
 * Kept here whole, left out of the build.
 */
public final class SearchResultHandlerLib implements Observer, DbFunction, SlidingWeightedAverageBandwidthStatistic.SampleEvictionFunction, CompleterHandler {
    /**
     * Per role, this is the next request time in milliseconds, the session update id to wait for,
     * or the value passed with the clock to the eviction helper.
     */
    public final long timestamp;
    /**
     * Cast to a BackendEntry, a ProcessPictureCoroutine or a Clock, depending on the role.
     */
    public final Object target;

    /**
     * The two constructors differ only in argument order.
     */
    public SearchResultHandlerLib(long delayMs, Object container) {
        this.timestamp = delayMs;
        this.target = container;
    }

    public SearchResultHandlerLib(Object owner, long delayMs) {
        this.target = owner;
        this.timestamp = delayMs;
    }

    /**
     * Updates first and inserts only when update reports fewer than one changed row, meaning this
     * backend and priority have no row yet. The key columns are added to values only for the
     * insert, so an update never rewrites them.
     */
    @Override
    public Object apply(Object db) {
        SQLiteDatabase database = (SQLiteDatabase) db;
        ContentValues values = new ContentValues();
        values.put("next_request_ms", Long.valueOf(this.timestamp));
        String[] selectionArgs = new String[2];
        BackendEntry backendEntry = (BackendEntry) this.target;
        selectionArgs[0] = backendEntry.backendName;
        // The priority goes through PriorityMapper to an int: as its string form in the where
        // clause, and as an Integer column value on insert.
        selectionArgs[1] = String.valueOf(PriorityMapper.toValue(backendEntry.priority));
        if (database.update("transport_contexts", values, "backend_name = ? and priority = ?", selectionArgs) < 1) {
            values.put("backend_name", backendEntry.backendName);
            values.put("priority", Integer.valueOf(PriorityMapper.toValue(backendEntry.priority)));
            database.insert("transport_contexts", null, values);
        }
        return null;
    }

    /**
     * The completer is finished through the listener registered on the coroutine. The returned
     * text only labels the wait; for example, id 42 gives waitForSessionUpdateId:42.
     */
    @Override
    public Object attachCompleter(Completer completer) {
        ProcessPictureCoroutine processPictureCoroutine = (ProcessPictureCoroutine) this.target;
        long sessionUpdateId = this.timestamp;
        processPictureCoroutine.addCaptureResultListener(new SessionUpdateListener(sessionUpdateId, completer));
        return "waitForSessionUpdateId:" + sessionUpdateId;
    }

    /**
     * Decides entirely through the statistic's static helper, using the stored value, the clock
     * and the current samples.
     */
    @Override
    public boolean shouldEvictSample(Deque samples) {
        return SlidingWeightedAverageBandwidthStatistic.b(this.timestamp, (Clock) this.target, samples);
    }
}
