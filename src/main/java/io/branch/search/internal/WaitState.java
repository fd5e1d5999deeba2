/*
 * Two wait outcomes; valuesArray returns a new array holding both, with Timeout first.
 */
package io.branch.search.internal;

public enum WaitState {
    Timeout,
    Requested;

    public static final WaitState[] valuesArray() {
        return new WaitState[]{Timeout, Requested};
    }
}
