/*
 * Named task "initSystemSearchable" that hands a LazyServiceProvider for the context to the
 * registered PerformanceTracker, timed under "searchable_get" and "search_init". When no tracker
 * is registered, nothing is passed on.
 */
package app.search4;

import app.ai.NamedRunnable;
import app.perf.PerformanceTracker;
import app.registry.ServiceRegistry;
import app.tasks.LazyServiceProvider;

import android.content.Context;

public final class SystemSearchableTask implements NamedRunnable {
    public final Context context;

    public SystemSearchableTask(Context context) {
        this.context = context;
    }

    @Override // app.ai.NamedRunnable
    public final String getName() {
        return "initSystemSearchable";
    }

    @Override
    public final void run() {
        PerformanceTracker performanceTracker = ServiceRegistry.get(PerformanceTracker.class);
        if (performanceTracker != null) {
            performanceTracker.measureDuration("searchable_get", "search_init", new LazyServiceProvider(this.context, 1));
        }
    }
}
