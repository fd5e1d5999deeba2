package search.result

import app.expression.getAtOrNull
import io.branch.search.internal.workflow.a

internal class ValidateLinking(private val workflow: a) {

    suspend operator fun invoke(input: List<Any?>): Boolean {
        val rules: String? = input.getAtOrNull(0)
        val packageName: String? = input.getAtOrNull(1)
        // Null or missing rules give false; packageName is passed on even when null.
        return rules?.let { workflow.validateLinking(it, packageName) } ?: false
    }
}
