/*
 * Holds one fixed, shared list of retry policies with exactly one entry for each RetryPriority
 * value.
 */
package io.branch.search.internal.retry.model;

import kotlin.collections.CollectionsKt;

import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class RetryPolicyTable {
    /**
     * Entries run from ULTRA_HIGH to DROP, each with two millisecond values; HIGH, for example,
     * gets 1,800,000 ms (30 minutes) and 60,000 ms (1 minute).
     */
    public static final List<RetryPolicy> policies = CollectionsKt.listOf(new RetryPolicy[]{new RetryPolicy(RetryPriority.ULTRA_HIGH, 0, TimeUnit.SECONDS.toMillis(30)), new RetryPolicy(RetryPriority.HIGH, TimeUnit.MINUTES.toMillis(30), TimeUnit.MINUTES.toMillis(1)), new RetryPolicy(RetryPriority.MID, TimeUnit.MINUTES.toMillis(90), TimeUnit.MINUTES.toMillis(2)), new RetryPolicy(RetryPriority.LOW, TimeUnit.HOURS.toMillis(22), TimeUnit.HOURS.toMillis(4)), new RetryPolicy(RetryPriority.DROP, TimeUnit.DAYS.toMillis(3), 0)});

    public static List<RetryPolicy> getPolicies() {
        return policies;
    }
}
