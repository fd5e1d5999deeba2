/*
 * Adapts a list-style call to the environment's ssml_isInitialChar check, passing arguments 0 and
 * 1 in that order.
 */
package search.result

import workflow.expectArgument

internal class IsInitialCharFunction(private val workflow: SearchEnvironment) : suspend (List<Any?>) -> Any? {

    override suspend fun invoke(args: List<Any?>): Boolean {
        return workflow.ssml_isInitialChar(args.expectArgument(0), args.expectArgument(1))
    }
}
