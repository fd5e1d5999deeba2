/*
 * Tracks on-screen views and the visibility scores of the snapshots shown in them, then turns that
 * data into an app event. Views map weakly to ViewEntry objects, which are resumed, stopped and
 * reset in bulk. addScore records each snapshot's JSON with the impression tracker and appends a
 * score entry to a list of at most ten, keyed by the snapshot's getCount() value. updateScore,
 * updateTime and getMaxedFlag act only on the newest entry of a list. getTrackingData walks the
 * stored impressions and looks up each impression string's hashCode in that same map to build
 * encounter records.
 */
package io.branch.search.internal;

import android.text.TextUtils;
import android.view.View;

import io.branch.search.internal.analytics.ApiImpressionTracker;
import io.branch.search.internal.analytics.ImpressionTracker;
import io.branch.search.internal.multiprocess.EventTypes;
import io.branch.search.internal.multiprocess.ResultListener;
import io.branch.search.internal.util.JsonUtilsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class EntityTracker {

    /**
     * Weak keys let an entry disappear once its view is no longer referenced elsewhere; writes in
     * track are guarded by viewLock.
     */
    public final Map viewEntries = new WeakHashMap();
    public final Object viewLock = new Object();
    /**
     * Each list runs oldest first, and its last element is treated as the current entry.
     */
    public final Map entriesByHash = new ConcurrentHashMap();
    /**
     * Guards the read-modify-write of a list in addScore and the check in hasNoEntries, which the
     * map's own concurrency does not cover.
     */
    public final Object entriesLock = new Object();
    public final ImpressionTracker analyticsStore = new ApiImpressionTracker();

    /**
     * Resumes every tracked entry whatever its state, whereas stopAll only stops active ones.
     */
    public void resumeAll() {
        Collection viewList = viewEntries.values();
        for (Object o : viewList) {
            ViewEntry activePair = (ViewEntry) o;
            activePair.resume();
        }
    }

    public void stopAll() {
        Collection viewList = viewEntries.values();
        for (Object o : viewList) {
            ViewEntry activePair = (ViewEntry) o;
            if (activePair.isActive()) {
                activePair.stop();
            }
        }
    }

    /**
     * Also clears the stored impressions, so a later getTrackingData call yields an event with no
     * groups.
     */
    public void clearAll() {
        resetAll();
        analyticsStore.clear();
    }

    /**
     * Views stay registered after this, so a later track call updates the existing entry instead
     * of creating a new one.
     */
    public final void resetAll() {
        Collection viewList = viewEntries.values();
        for (Object o : viewList) {
            ViewEntry activePair = (ViewEntry) o;
            activePair.stop();
            activePair.reset();
        }
        entriesByHash.clear();
    }

    // Raises the score of the latest entry; returns true when it just reached full score.
    public boolean updateScore(int hash, float score) {
        boolean perfect = false;
        List list = (List) entriesByHash.get(hash);
        if (list != null) {
            // Lists created by addScore always hold at least one entry. Scores only rise: for
            // example, an entry at 0.4 updated with 1.0 is set and returns true, while a second
            // 1.0 is not greater, so it returns false.
            AnalyticsEntity.Entry entry = (AnalyticsEntity.Entry) list.get(list.size() - 1);
            if (entry.getScore() < score) {
                entry.setScore(score);
                perfect = Float.compare(score, 1.0f) == 0;
            }
        }
        return perfect;
    }

    public void updateTime(int hash, long time) {
        List list = (List) entriesByHash.get(hash);
        if (list != null) {
            AnalyticsEntity.Entry entry = (AnalyticsEntity.Entry) list.get(list.size() - 1);
            // The first recorded time wins; later calls leave it unchanged.
            if (!entry.isTimeSet()) {
                entry.setTime(time);
            }
        }
    }

    /**
     * Has three outcomes: null when the key has no entries, otherwise true or false depending on
     * whether the newest entry's score is exactly 1.0.
     */
    public Boolean getMaxedFlag(int count) {
        if (!entriesByHash.containsKey(count)) {
            return null;
        }
        List list = (List) entriesByHash.get(count);
        if (list != null && !list.isEmpty()) {
            AnalyticsEntity.Entry entry = (AnalyticsEntity.Entry) list.get(list.size() - 1);
            return Float.compare(entry.getScore(), 1.0f) == 0;
        }
        return null;
    }

    /**
     * Each call appends a new entry instead of updating one, so repeated scores for a key build a
     * history.
     */
    public void addScore(EventSnapshot chunk, float score) {
        synchronized (entriesLock) {
            storeEntity(chunk);
            List list = (List) entriesByHash.get(chunk.getCount());
            // Keep at most the 10 most recent entries per snapshot.
            if (list == null) {
                list = new LinkedList();
            } else if (list.size() >= 10) {
                list.remove(0);
            }
            list.add(chunk.createEntity(score));
            // The put is needed for a newly created list; for an existing list it stores the same
            // object again.
            entriesByHash.put(chunk.getCount(), list);
        }
    }

    public boolean hasNoEntries(EventSnapshot chunk) {
        synchronized (entriesLock) {
            List list = (List) entriesByHash.get(chunk.getCount());
            return list == null || list.isEmpty();
        }
    }

    /**
     * Snapshots with a null or empty name are still scored but get no impression, so
     * getTrackingData never reports them.
     */
    public void storeEntity(EventSnapshot snapshot) {
        String impressionId = snapshot.getName();
        if (!TextUtils.isEmpty(impressionId)) {
            analyticsStore.trackImpression(impressionId, snapshot.toJson());
        }
    }

    /**
     * For a view that is already tracked, only the snapshot is updated and the new listener is
     * ignored.
     */
    public void track(View v, EventSnapshot snapshot, ResultListener listener) {
        if (viewEntries.containsKey(v)) {
            ViewEntry pair = (ViewEntry) viewEntries.get(v);
            pair.update(snapshot);
        } else {
            ViewEntry pair = new ViewEntry(v, snapshot, this, listener);
            synchronized (viewLock) {
                viewEntries.put(v, pair);
            }
        }
    }

    /**
     * Builds one result group per impression key, with one search request record per stored JSON
     * string that has score entries; strings without entries are skipped. Any failure, such as
     * unparsable JSON, discards everything and returns an event with no groups.
     */
    public EventTypes.AppEvents.AppEvent getTrackingData() {
        try {
            List resultsWrapperList = new ArrayList();
            for (Map.Entry entry : (Set<Map.Entry>) analyticsStore.getImpressions().entrySet()) {
                List result = new ArrayList();
                for (String request : (Collection<String>) entry.getValue()) {
                    JSONObject jsonObject = new JSONObject(request);
                    List list = (List) entriesByHash.get(request.hashCode());
                    if (list == null || list.isEmpty()) {
                        continue;
                    }
                    List records = new ArrayList();
                    for (Object value : list) {
                        AnalyticsEntity.Entry entry2 = (AnalyticsEntity.Entry) value;
                        if (!entry2.isTimeSet()) {
                            // This stamps the stored entry itself, not just the report, so
                            // updateTime will no longer change it.
                            entry2.setTime(System.currentTimeMillis());
                        }
                        records.add(
                                new EventTypes.AppEvents.EncounterRecord(
                                        entry2.getScore(),
                                        entry2.getFirstSeen(),
                                        entry2.getDuration()
                                )
                        );
                    }
                    String entityId = jsonObject.optString("entity_id");
                    String packageName = jsonObject.optString("package_name");
                    String entityType = jsonObject.optString("entity_type");
                    String containerType = jsonObject.optString("container_type");
                    String bundleSourceId = jsonObject.optString("bundle_source_id");
                    String bundleDestinationId = jsonObject.optString("autosuggestion");
                    Long userHandle = JsonUtilsKt.optLongOrNull(jsonObject, "user_handle");
                    String requestId = jsonObject.optString("request_id");
                    // optString returns an empty string for absent keys, so these fields are
                    // turned into null; requestId and analyticsId keep the empty string.
                    if ("".equals(entityId)) {
                        entityId = null;
                    }
                    // A missing or non-numeric result_id becomes 0.
                    int resultId = jsonObject.optInt("result_id");
                    String analyticsId = jsonObject.optString("analytics_window_id");
                    if ("".equals(packageName)) {
                        packageName = null;
                    }
                    if ("".equals(entityType)) {
                        entityType = null;
                    }
                    if ("".equals(containerType)) {
                        containerType = null;
                    }
                    if ("".equals(bundleSourceId)) {
                        bundleSourceId = null;
                    }
                    if ("".equals(bundleDestinationId)) {
                        bundleDestinationId = null;
                    }
                    EventTypes.AppEvents.SearchRequestRecord searchRequestRecord = new EventTypes.AppEvents.SearchRequestRecord(
                            requestId,
                            entityId,
                            resultId,
                            analyticsId,
                            packageName,
                            entityType,
                            containerType,
                            bundleSourceId,
                            bundleDestinationId,
                            records,
                            userHandle);
                    result.add(searchRequestRecord);
                }
                String requestOrWindow = (String) entry.getKey();
                EventTypes.AppEvents.ResultGroup resultsWrapper = new EventTypes.AppEvents.ResultGroup(requestOrWindow, result);
                resultsWrapperList.add(resultsWrapper);
            }
            return new EventTypes.AppEvents.AppEvent(resultsWrapperList);
        } catch (Exception e) {
            List<EventTypes.AppEvents.ResultGroup> noEvents = new ArrayList<>();
            return new EventTypes.AppEvents.AppEvent(noEvents);
        }
    }

}
