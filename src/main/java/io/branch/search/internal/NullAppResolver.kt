/*
 * An AppResolver that finds no app entry, returning null for every package and user.
 */
package io.branch.search.internal

import android.os.UserHandle

internal class NullAppResolver : AppResolver {
    override fun getAppEntry(packageId: String, handle: UserHandle): AdCache? {
        return null
    }
}
