package search.result

import io.branch.search.internal.workflow.a

internal class IsInitialCharFunction(private val workflow: a) {

    suspend operator fun invoke(args: List<Any?>): Boolean {
        // The first two arguments are passed in this order; any extras are ignored.
        return workflow.ssml_isInitialChar(args.firstArg(), args.secondArg())
    }
}
