/*
 * Hands argument 0 to ssml_prepareUserQuery and returns the string array that it produces.
 */
package search.result

import workflow.expectArgument

internal class PrepareQueryFunction(private val workflow: SearchEnvironment) : suspend (List<Any?>) -> Any? {

    override suspend fun invoke(args: List<Any?>): Array<String> =
        workflow.ssml_prepareUserQuery(args.expectArgument(0))
}
