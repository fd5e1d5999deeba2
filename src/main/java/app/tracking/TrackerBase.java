/*
 * Base for the app's trackers, supplying the SuggestionLoader hooks. Events are suppressed when
 * user experience is off, common params come from one lazily built map shared by every tracker,
 * and publishers come from ReporterRegistry.
 */
package app.tracking;

import java.util.ArrayList;
import java.util.Map;

import kotlin.LazyKt;
import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import app.cache.base.ConfigTaskCallable;
import app.finder2.UserExperienceObserver;
import app.finder.startup.AppContext;
import logging.Logger;

public abstract class TrackerBase extends SuggestionLoader {

    /**
     * Built on the first commonParams call; SYNCHRONIZED makes concurrent first calls wait for the
     * same single build.
     */
    public static final Object lazyMap = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new ConfigTaskCallable(3));

    public TrackerBase(String eventName) {
        super(eventName);
    }

    @Override
    public final boolean isEnabled() {
        if (!UserExperienceObserver.isUserExperienceEnabled(AppContext.app)) {
            Logger.debug("GlobalSearchTracer", "publishEvent return for ue disable");
            return false;
        }
        return true;
    }

    @Override
    public final Map commonParams() {
        return (Map) ((Lazy) lazyMap).getValue();
    }

    @Override
    public final Map extraParams() {
        return null;
    }

    @Override
    public final ArrayList publishers() {
        return ReporterRegistry.getReporters();
    }

    @Override
    public final EventPublisher publisher() {
        // Returns null when data_report_platform is neither 1 nor 2.
        return ReporterRegistry.getPrimaryReporter();
    }
}
