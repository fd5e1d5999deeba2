package io.branch.search.internal.workflow.action

import api.ActionHandler
import app.expression.ModuleRegistry
import io.branch.search.internal.cache.ScopedCache

/**
 * This class holds the workflow registry and the workflow cache of the SDK.
 */
internal class WorkflowRegistryHolder(
    var workflowRegistry: ModuleRegistry?,
    val workflowCache: ScopedCache
) : ActionHandler {
    /**
     * The kept result of [workflow] run with [params] under [key] in [scope], or, when none is
     * alive, the result of [compute], kept for [keepAlive] ms (null: the cache's default).
     */
    suspend fun cache(
        scope: String,
        key: String,
        workflow: String,
        params: Map<String, Any?>,
        keepAlive: Long?,
        compute: suspend () -> Any?
    ): Any? = workflowCache.cache(scope, "$workflow:$key:$params", keepAlive, compute)
}
