package search.result

import workflow.expectArgument

/**
 * The workflows' rangeTo(from, to) (two arguments): the whole numbers from from to to, both
 * included, as a list; empty when to is below from.
 */
internal class RangeToFunction(private val arity: Int) : suspend (List<Any?>) -> Any? {
    override suspend fun invoke(args: List<Any?>): Any? {
        val from = args.expectArgument<Number>(0).toLong()
        val to = args.expectArgument<Number>(1).toLong()
        return (from..to).toList()
    }
}
