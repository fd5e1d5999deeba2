/*
 * Holds one setup or teardown statement and builds a SetupTeardownStatement by resolving its binds
 * string into parameter arrays.
 */
package io.branch.search.internal.rawsqlite.accum

import io.branch.search.internal.rawsqlite.BindingResolver
import io.branch.search.internal.rawsqlite.SetupTeardownStatement

internal data class SetupTeardownRow(
    val phase: QueryPhase,
    val order: Int,
    val query: String,
    val binds: String,
    val repeatBinds: Boolean,
    val explicitBinding: BindingResolver? = null
) {
    fun bind(binder: BindingResolver) = SetupTeardownStatement(
        query = query,
        params = if (!repeatBinds) {
            // The row's own explicitBinding, when set, overrides the resolver passed in. A
            // non-repeated row yields a list holding exactly one array.
            listOf((explicitBinding ?: binder).resolveBindings(binds))
        } else {
            // A repeated row yields one array per repetition.
            @Suppress("UNCHECKED_CAST")
            ((explicitBinding ?: binder).resolveRepeatedBinding(binds) as List<Array<String>>)
        }
    )
}
