package app.workflow

/** The workflows and triggers as they were read at one moment. */
interface WorkflowsSnapshot
