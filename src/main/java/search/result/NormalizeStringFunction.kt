package search.result

import io.branch.search.internal.workflow.a

internal class NormalizeStringFunction(private val workflow: a) {

    suspend operator fun invoke(args: List<Any?>): String {
        // Only the first argument is normalized; the rest are ignored.
        return workflow.ssml_normalizeString(args.firstArg())
    }
}
