package io.branch.search.internal.logger;

/**
 * Policy specifying if access to logs should be allowed or not.
 */
public enum LogAccessPolicy {

    /**
     * Used to allow a client to access the logs.
     */
    ALLOW,

    /**
     * Used to deny a client access to the logs.
     */
    DENY

}
