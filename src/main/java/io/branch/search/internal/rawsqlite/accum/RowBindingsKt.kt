/*
 * Resolves every row's bindings with the same resolver and keeps the list order.
 */
package io.branch.search.internal.rawsqlite.accum

import io.branch.search.internal.rawsqlite.BindingResolver

internal fun List<SetupTeardownRow>.bindRows(binder: BindingResolver) =
    map { it.bind(binder) }
