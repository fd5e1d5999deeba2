/*
 * Common base for the search event tracers, supplying the enable check, parameter maps and
 * reporters that SuggestionLoader asks for. isEnabled checks the ActivityStarter restriction
 * first, then the user experience setting. commonParams returns a map computed once by a
 * synchronized lazy, while extraParams builds a new four-entry map on every call. Both reporter
 * accessors delegate to ReporterRegistry.
 */
package app.cache.base;

import java.util.ArrayList;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Pair;
import kotlin.collections.MapsKt;

import app.tracking.EventPublisher;
import app.tracking.ReporterRegistry;
import app.tracking.SuggestionLoader;
import app.capability.NlpManager;
import app.finder2.UserExperienceObserver;
import app.finder.startup.AppContext;
import starter.ActivityStarter;
import app.search8.SearchLaunchHandler;
import logging.Logger;

public abstract class SearchTracerBase extends SuggestionLoader {
    /** The toggle cards whose exposure was reported already, shared by all pages and queries. */
    public static final java.util.Set<String> exposedCards = java.util.Collections.synchronizedSet(new java.util.HashSet<>());

    /**
     * The value is computed under a lock on the first getValue and reused afterwards; commonParams
     * casts it to Map.
     */
    public static final Object lazyStats = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED,
            new ConfigTaskCallable(0));

    @Override
    public boolean isEnabled() {
        // A restricted state disables publishing even when user experience is enabled.
        if (ActivityStarter.isRestricted()) {
            return false;
        }
        if (UserExperienceObserver.isUserExperienceEnabled(AppContext.application)) {
            return true;
        }
        Logger.info("GlobalSearchTracer", "publishEvent return for ue disable");
        return false;
    }

    @Override
    public final Map commonParams() {
        return (Map) ((Lazy) lazyStats).getValue();
    }

    @Override
    public final Map extraParams() {
        // Any positive support scope reports "1"; zero or a negative scope reports "0".
        String str = NlpManager.instance.getSupportScope() > 0 ? "1" : "0";
        Pair[] pairs = new Pair[4];
        pairs[0] = new Pair("ai_search_valid", str);
        // Uses the cached global id, so finder_session_id stays the same for the whole process and
        // does not follow getSearchSessionId.
        String globalInstallId = InstallationIds.getGlobalInstallId(AppContext.application);
        pairs[1] = new Pair("finder_session_id", globalInstallId);
        pairs[2] = new Pair("first_open",
                ReporterRegistry.reportEnabled ? "1" : "0");
        Logger.info("UiController", "getLauncherFrom: ".concat(SearchLaunchHandler.launchSource));
        pairs[3] = new Pair("global_search_from",
                SearchLaunchHandler.launchSource);
        return MapsKt.mapOf(pairs);
    }

    @Override
    public final ArrayList publishers() {
        return ReporterRegistry.getReporters();
    }

    @Override
    public final EventPublisher publisher() {
        return ReporterRegistry.getPrimaryReporter();
    }

    public SearchTracerBase(String str) {
        super(str);
    }
}
