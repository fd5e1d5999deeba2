package analytics.bridge

/**
 * How the search library runs its background work: through JobScheduler jobs that follow the
 * idle and screen state, or as discrete jobs that follow the battery and screen state.
 */
enum class JobPolicy {
    JOB_SCHEDULER,
    DISCRETE_JOB
}
