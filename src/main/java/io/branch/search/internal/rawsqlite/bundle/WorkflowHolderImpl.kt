package io.branch.search.internal.rawsqlite.bundle

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import app.workflow.WorkflowTrigger

data class WorkflowHolderImpl(
    @SerializedName("workflow")
    @Expose override val workflow: String,
    @SerializedName("trigger")
    @Expose override val trigger: String? = null
) : WorkflowTrigger {
    /**
     * Returns a copy holding only the given workflow, so the trigger reverts to null.
     */
    override fun filterInvalidTrigger(workflow: String): WorkflowTrigger = WorkflowHolderImpl(workflow)
}
