/*
 * Wraps a workflow JSON string and an optional trigger name, read by Gson from the "workflow" and
 * "trigger" keys, as a WorkflowTrigger.
 */
package io.branch.search.internal.rawsqlite.bundle

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import app.workflow.WorkflowTrigger

data class WorkflowHolderImpl(
    @SerializedName("workflow")
    @Expose val workflowJson: String,
    @SerializedName("trigger")
    @Expose val triggerName: String? = null
) : WorkflowTrigger {
    override fun getWorkflow(): String = workflowJson

    override fun getTrigger(): String? = triggerName

    /**
     * Returns a new holder with the given workflow and a null trigger.
     */
    override fun filterInvalidTrigger(workflow: String): WorkflowTrigger = WorkflowHolderImpl(workflow)
}
