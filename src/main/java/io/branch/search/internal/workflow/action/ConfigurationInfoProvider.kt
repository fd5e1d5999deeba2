package io.branch.search.internal.workflow.action

import api.ActionHandler
import io.branch.search.internal.BranchConfig
import io.branch.search.internal.util.AppContextHelper

/**
 * This delegate class returns current app configuration from a [BranchConfig] object
 *
 * @param contextDelegate instance of [AppContextHelper] that wraps a [Context]
 *
 * @param configuration a [BranchConfig] object
 */
internal class ConfigurationInfoProvider(
    val contextDelegate: AppContextHelper,
    val configuration: BranchConfig
) : ActionHandler {
    override operator fun invoke(): Map<String, Any?> {
        // Built on every invocation, so callers get the configuration as it is now, not as it was
        // at construction.
        return configuration.getConfigurationInfo(contextDelegate)
    }
}
