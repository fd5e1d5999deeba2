// Left out of the build (README, ads-analytics): the kind of app.imagesearch.DispatchLambda that copies the search
// library's network-rule lookup (nothing in the tree makes it). Moved whole from DispatchLambda.kt.
package app.imagesearch

import io.branch.search.internal.j0_2
import io.branch.search.internal.sqlite.NetworkSQLiteDB

/* Moved whole, byte-identical (kept out of the build):
            else -> {
                val rule = captured2 as io.branch.search.internal.util.j
                val db = p1 as NetworkSQLiteDB
                return io.branch.search.internal.network.a.a(captured1 as j0_2, rule, db)
            }
*/
