package io.branch.search.internal.services

/**
 * The library's scheduled work, each with its JobScheduler job id.
 */
enum class WorkerType(val id: Int) {
    BUNDLE_UPDATE(2001),
    SCHEDULED_QUERIES(2002),
    ERROR_PING(2003)
}
