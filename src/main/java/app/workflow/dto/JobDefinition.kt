/*
 * Serializable description of one workflow job whose condition is stored under the JSON key "if",
 * and where every field except use may be absent.
 */
package app.workflow.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

@Serializable
@SerialName("io.branch.workfloworchestration.dto.JobDefinition")
data class JobDefinition(
    val use: String,
    @SerialName("if")
    val ifCondition: String? = null,
    val needs: Set<String>? = null,
    val inputs: Map<String, JsonElement>? = null,
    val output: String? = null,
    val inspection: String? = null,
    val allowFailure: JsonPrimitive? = null
) {
    /**
     * Written out by hand, so a field added to the class only appears here if it is also added to
     * this string.
     */
    override fun toString(): String =
        "JobDefinition(use=" + use + ", if=" + ifCondition + ", needs=" + needs + ", inputs=" + inputs +
            ", output=" + output + ", inspection=" + inspection + ", allowFailure=" + allowFailure + ")"
}
