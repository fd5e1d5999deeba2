/*
 * Converts a rollout state into registry entries, cutting each parameter value to at most 256
 * characters, and stores them in the host's rollout store. A dispatch task carrying the full
 * stored list is submitted to the host's target only when the store reports a change. Both steps
 * happen under the store's monitor. A debug log follows.
 */
package app.process;

import app.finder.json.ComponentHost;
import app.registry3.RegistryEntry;
import app.registry3.ServiceRegistry;
import app.settings.AutoSuggestCache;
import app.task.DispatchTask;

import android.util.Log;

import collections.CollectionUtils;

import store.RolloutStore;

import rollouts.RolloutEntry;
import rollouts.RolloutState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class RolloutStateUpdater {
    public final ComponentHost crashlytics;

    public RolloutStateUpdater(ComponentHost crashlytics) {
        this.crashlytics = crashlytics;
    }

    public final void updateRolloutState(RolloutState state) {
        RegistryEntry mapped;
        ComponentHost crashlytics = this.crashlytics;
        HashSet assignments = state.entries;
        // Presizes the list from the assignment set, with 10 passed to sizeOrDefault as the
        // fallback.
        ArrayList rolloutList = new ArrayList(CollectionUtils.sizeOrDefault(assignments, 10));
        Iterator i = assignments.iterator();
        while (i.hasNext()) {
            RolloutEntry assignment = (RolloutEntry) i.next();
            String rolloutId = assignment.key;
            String variantId = assignment.label;
            String parameterValue = assignment.value;
            String parameterKey = assignment.source;
            long templateVersion = assignment.timestamp;
            Object registry = ServiceRegistry.registry;
            // A 300-character value keeps only its first 256 characters; shorter values pass
            // through unchanged.
            if (parameterValue.length() > 256) {
                parameterValue = parameterValue.substring(0, 256);
            }
            // The argument order differs from the read order: id, version, variant, value, then
            // key.
            mapped = new RegistryEntry(rolloutId, templateVersion, variantId, parameterValue, parameterKey);
            rolloutList.add(mapped);
        }
        // Holding the store's lock keeps the update and the following getAll together against
        // other updaters on the same store.
        synchronized (((RolloutStore) crashlytics.scheduler)) {
            if (((RolloutStore) crashlytics.scheduler).update(rolloutList)) {
                List list = ((RolloutStore) crashlytics.scheduler).getAll();
                ((AutoSuggestCache) crashlytics.target).submit(new DispatchTask(12, crashlytics, list));
            }
        }
        // Level 3 is Log.DEBUG.
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Updated Crashlytics Rollout State", null);
        }
    }
}
