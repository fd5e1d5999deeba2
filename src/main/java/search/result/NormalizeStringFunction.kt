/*
 * Passes argument 0 to the environment's ssml_normalizeString and returns its result as the call's
 * value.
 */
package search.result

import workflow.expectArgument

internal class NormalizeStringFunction(private val workflow: SearchEnvironment) : suspend (List<Any?>) -> Any? {

    override suspend fun invoke(args: List<Any?>): String {
        return workflow.ssml_normalizeString(args.expectArgument(0))
    }
}
