/*
 * Describes a layout as its list of containers plus the ad key used to place and build ads.
 */
package io.branch.search.internal.ui

/**
 * A layout that contains [Container]s.
 */
internal sealed class SkeletonLayout {
    abstract val adLogic: ImageKey

    data class Default(
        val containers: List<Container>,
        override val adLogic: ImageKey
    ) : SkeletonLayout()
}
