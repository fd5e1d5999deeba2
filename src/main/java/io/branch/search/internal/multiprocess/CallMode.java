package io.branch.search.internal.multiprocess;

/**
 * Selects whether a new call cancels earlier unfinished calls or lets each one finish.
 */
public enum CallMode {

    /**
     * Consecutive calls may cancel the previous ones.
     */
    Cancellation,

    /**
     * Every call runs to completion without being cancelled by a later one.
     */
    SingleCall,
}
