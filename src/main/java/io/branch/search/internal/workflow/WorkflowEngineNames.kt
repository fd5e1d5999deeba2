package io.branch.search.internal.workflow

/** The Android services the workflows call, for the workflow engine. */
internal typealias ActionLauncher = SearchWorkflowEnvironment

/** Records the workflows' runs, entities and virtual requests in the analytics. */
internal typealias InterfaceBridge = RecordingWorkflowRunner

/** The workflows' logger, as the definition resolver hands it to the workflows it builds. */
internal typealias e_2 = WorkflowLoggerConfig
