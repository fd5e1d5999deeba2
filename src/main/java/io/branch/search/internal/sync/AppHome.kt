/*
 * Pairs a launcher activity with its display label. Equality and hashing use both info and label,
 * so the same activity under a different label is a distinct value.
 */
package io.branch.search.internal.sync

import android.content.pm.LauncherActivityInfo

/**
 * Wrapper around a [LauncherActivityInfo] that gives easier access to relevant information.
 */
internal class AppHome(val info: LauncherActivityInfo, val label: CharSequence) {
    /**
     * Read once at construction from the activity's component.
     */
    val packageName: String = info.componentName.packageName

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppHome) return false

        if (info != other.info) return false
        if (label != other.label) return false

        return true
    }

    override fun hashCode(): Int {
        var result = info.hashCode()
        // Combines the two hashes with the usual 31 multiplier, matching the two fields compared
        // in equals.
        result = 31 * result + label.hashCode()
        return result
    }

    override fun toString(): String {
        return "AppHome(info=$info, label=$label)"
    }
}
