/*
 * Serializable top-level workflow: a name and a required map from string keys to JobDefinition,
 * plus optional imports, JSON inputs and an outputs object.
 */
package app.workflow.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

@Serializable
@SerialName("io.branch.workfloworchestration.dto.WorkflowDefinition")
data class WorkflowDefinition(
    val name: String,
    val imports: List<String>? = null,
    val inputs: Map<String, JsonElement>? = null,
    val jobs: Map<String, JobDefinition>,
    val outputs: JsonObject? = null
)
