package io.branch.search.internal.workflow

import search.result.DiscoveryWorkflows

/** Runs the search, zero-state and autosuggest workflows. */
internal typealias WorkflowExecutor = WorkflowRunner

/** The runner of the workflows of [discoveryWorkflows]. */
internal fun WorkflowRunner(discoveryWorkflows: DiscoveryWorkflows): WorkflowExecutor =
    SearchWorkflows(discoveryWorkflows)
