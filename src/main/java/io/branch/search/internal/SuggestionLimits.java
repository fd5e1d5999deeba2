/*
 * Zero-suggestion request limits: the minimum and maximum counts of apps and of links, plus an
 * optional request id. validateLimits checks them against the remote maxima held in a
 * SearchContext and returns an error instead of throwing one. A null return means the limits are
 * allowed.
 */
package io.branch.search.internal;

import io.branch.search.internal.context.SearchContext;

import app.dispatch2.StringFormatter;

public class SuggestionLimits extends DiscoveryRequestBase {
    public final long maxAppsCount;
    public final long maxLinksCount;
    public final long minAppsCount;
    public final long minLinksCount;
    public final Long requestId;

    /**
     * The int arguments are widened to long and passed in the order minApps, maxApps, minLinks,
     * maxLinks.
     */
    public static SuggestionLimits create(Long l, int i, int i2, int i3, int i4) {
        return new SuggestionLimits(l, i, i2, i3, i4);
    }

    /**
     * Apps are checked before links, so only the first failure is reported. Each value, and the
     * product of min and max, must not exceed the remote maximum. With a maximum of 10, min 2 and
     * max 4 pass because the product is 8. Min 3 and max 4 fail because the product is 12.
     */
    public Throwable validateLimits(SearchContext searchContext) {
        long maxZsSuggestedApps = searchContext.getConfiguration().getRemote().getMax_zs_suggested_apps();
        long maxZsSuggestedLinks = searchContext.getConfiguration().getRemote().getMax_zs_suggested_links();
        long j = this.minAppsCount;
        if (j > maxZsSuggestedApps || this.maxAppsCount > maxZsSuggestedApps || j * this.maxAppsCount > maxZsSuggestedApps) {
            return new IllegalArgumentException(StringFormatter.withValue(maxZsSuggestedApps, "Suggested apps count exceeds allowed limit  "));
        }
        long j2 = this.minLinksCount;
        if (j2 > maxZsSuggestedLinks || this.maxLinksCount > maxZsSuggestedLinks || j2 * this.maxLinksCount > maxZsSuggestedLinks) {
            return new IllegalArgumentException(StringFormatter.withValue(maxZsSuggestedLinks, "Suggested links count exceeds allowed limit "));
        }
        return null;
    }

    public SuggestionLimits(Long l, long j, long j2, long j3, long j4) {
        this.requestId = l;
        this.minAppsCount = j;
        this.maxAppsCount = j2;
        this.minLinksCount = j3;
        this.maxLinksCount = j4;
    }

    public long getMaxAppsCount() {
        return this.maxAppsCount;
    }

    public long getMinAppsCount() {
        return this.minAppsCount;
    }

    public long getMaxLinksCount() {
        return this.maxLinksCount;
    }

    public long getMinLinksCount() {
        return this.minLinksCount;
    }

    public Long getRequestId() {
        return this.requestId;
    }
}
