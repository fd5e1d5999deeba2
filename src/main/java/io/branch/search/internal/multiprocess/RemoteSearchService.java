/*
 * Declares the cross-process search service contract, combining the search API with search view
 * binding and adding activation, deactivation, tracking opt-in and opt-out, an sdkDoctor call and
 * analytics tracking.
 */
package io.branch.search.internal.multiprocess;

import analytics.bridge.AppStoreRequest;
import analytics.bridge.AutoSuggestRequest;
import analytics.bridge.RequestCallback;
import bridge.SearchApi;
import analytics.bridge.SearchRequest;
import analytics.bridge.ZeroStateRequest;

import io.branch.search.AnalyticsEvent;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Operations of the search service, combined with the search view operations of
 * {@link SearchViewBridge}.
 */
public interface RemoteSearchService extends SearchApi, SearchViewBridge {

    void activate();

    void deactivate();

    void optIntoTracking();

    void optOutOfTracking();

    /**
     * Redeclared from a supertype, as are the request methods below, which here also promise a
     * non-null request object for each call.
     */
    @Override
    void onLocalContentUpdate(@NotNull String path, @NotNull Map metadata);

    @Override
    void clearLocalDrawableCache();

    /**
     * Reports through the given callback rather than a return value.
     */
    void sdkDoctor(@NotNull RequestCallback callback);

    void track(@NotNull AnalyticsEvent event);

    @Override
    @NotNull
    AutoSuggestRequest autoSuggestRequest(@NotNull String query);

    @Override
    @NotNull
    SearchRequest searchRequest(@NotNull String query);

    @Override
    @NotNull
    ZeroStateRequest zeroStateRequest();

    @Override
    @NotNull
    AppStoreRequest appStoreRequest(@NotNull String packageName);
}
