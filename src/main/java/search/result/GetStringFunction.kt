package search.result

import workflow.expectArgument
import strings.StringProvider

/**
 * Looks up a localized string in the dictionary.
 */
class GetStringFunction(
    private val dictionary: StringProvider
) : suspend (List<Any?>) -> Any? {
    /**
     * Look up the given string and the supplied (optional) replacement arguments.
     *
     * @param args the string id, and the replacement arguments if any
     */
    override suspend fun invoke(args: List<Any?>): String {
        // Every element after the id becomes a format argument: ["count", 3] gives [3]; a lone id
        // gives none.
        val formatArgs = if (args.size > 1) args.subList(1, args.size).toTypedArray() else emptyArray<Any?>()
        val stringId = args.expectArgument<String>(0)
        // The spread passes the array as separate varargs.
        // A null argument formats as "null"; an id the dictionary does not know stands for itself.
        return dictionary.getString(stringId, *formatArgs.map { it ?: "null" }.toTypedArray()) ?: stringId
    }
}
