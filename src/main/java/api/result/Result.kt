/*
 * Outcome whose toMap copies each non-null field, in declaration order, into an insertion-ordered
 * map.
 */
package api.result

import api.ApiCallOutcome

data class Result(
    val status: Long?,
    val message: String?,
    val errors: List<Any?>?,
    val content: String?
) : ApiCallOutcome() {
    override fun toMap(): LinkedHashMap<String, Any?> {
        return LinkedHashMap<String, Any?>().apply {
            // A null field leaves its key absent rather than mapping it to null.
            status?.let { this["status"] = it }
            message?.let { this["message"] = it }
            errors?.let { this["errors"] = it }
            content?.let { this["content"] = it }
        }
    }
}
