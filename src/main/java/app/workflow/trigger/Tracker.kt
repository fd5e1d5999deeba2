package app.workflow.trigger

/** The triggers of the configured workflows, one per workflow, in load order. */
class Tracker(val triggers: List<WorkflowTriggerInfo>)
