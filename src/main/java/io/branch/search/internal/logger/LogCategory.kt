package io.branch.search.internal.logger

/**
 * The categories the library's log messages are tagged with; [tag] is the tag sinks see.
 */
enum class LogCategory {
    Init,
    Others,
    InternalDebug,
    ContentProviderRequests,
    PackageSync,
    BundleUpdates,
    WorkflowExecution,
    Latency,
    ScheduledJobRuns,
    ProcessLifecycle,
    SesameLite,
    Database,
    UserAgentFetch,
    UnhandledCoroutineException,
    UncaughtExceptionHandler;

    val tag: String
        get() = "Branch$name"
}
