/*
 * Checks linking rules against an optional package name; absent or null rules yield false without
 * consulting the environment.
 */
package search.result

internal class ValidateLinking(private val workflow: SearchEnvironment) : suspend (List<Any?>) -> Any? {

    override suspend fun invoke(input: List<Any?>): Boolean {
        val rules: String? = input.getOrNull(0) as String?
        val packageName: String? = input.getOrNull(1) as String?
        return rules?.let { workflow.validateLinking(it, packageName) } ?: false
    }
}
