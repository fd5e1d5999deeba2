/*
 * Groups a collection's elements into lists keyed by whatever the function value returns for each
 * element, keeping encounter order.
 */
package app.collections

import app.expression.FunctionValue
import workflow.expectArgument

public suspend fun GroupByOperation(arguments: List<Any?>): Map<Any?, List<Any?>> {
    val collection = arguments.expectArgument<Collection<*>>(0)
    val block = arguments.expectArgument<FunctionValue>(1)
    return collection.groupBy {
        block.function(listOf(it))
    }
}
