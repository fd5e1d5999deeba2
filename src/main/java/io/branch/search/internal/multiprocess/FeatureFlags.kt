/*
 * isEnabled returns false for every context passed in.
 */
package io.branch.search.internal.multiprocess

import android.content.Context

object FeatureFlags {
    @JvmStatic
    fun isEnabled(context: Context): Boolean = false
}
