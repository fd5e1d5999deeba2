package search.result

import io.branch.search.internal.workflow.a

internal class PrepareQueryFunction(private val workflow: a) {

    suspend operator fun invoke(args: List<Any?>): String =
        workflow.ssml_prepareUserQuery(args.firstArg())
}
