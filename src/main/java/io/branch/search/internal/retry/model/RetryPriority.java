/*
 * Retry levels, declared from ULTRA_HIGH down to DROP.
 */
package io.branch.search.internal.retry.model;

public enum RetryPriority {
    ULTRA_HIGH,
    HIGH,
    MID,
    LOW,
    DROP
}
