package api

import app.workflow.WorkflowController

/**
 * Runs a workflow's API call: [type] to [url] over the transport [channel] (named as in
 * TransportChannel), with optional headers, JSON body and query parameters; a running workflow's
 * [workflowController] cancels the call when the workflow is cancelled.
 */
interface ApiCaller {
    fun doCall(
        type: RequestType,
        url: String,
        channel: String,
        headers: Map<String, String>?,
        body: Map<String, Any?>?,
        queryParams: Map<String, String>?,
        workflowController: WorkflowController?,
        tag: String?
    ): ApiCallOutcome
}
