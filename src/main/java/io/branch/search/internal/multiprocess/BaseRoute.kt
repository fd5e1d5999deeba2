package io.branch.search.internal.multiprocess

/**
 * Base class for routes identified only by their path.
 */
internal sealed class BaseRoute(override val path: String) : Route {

    /**
     * Registered by IconRouter; matches a URI whose path is "icon".
     */
    object IconRoute : BaseRoute("icon")
}
