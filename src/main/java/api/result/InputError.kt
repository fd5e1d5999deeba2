/*
 * Outcome for one input error; its map holds just a one-element errors list.
 */
package api.result

import api.ApiCallOutcome

data class InputError(
     val message: String,
) : ApiCallOutcome() {
    override fun toMap(): LinkedHashMap<String, Any?> {
        return LinkedHashMap<String, Any?>().apply {
             this["errors"] = listOf(message)
        }
    }
}
