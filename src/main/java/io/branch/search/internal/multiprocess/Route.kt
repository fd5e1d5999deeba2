package io.branch.search.internal.multiprocess

import android.net.Uri
import io.branch.search.internal.util.AppContextHelper

/**
 * A route represents one unique path a consumer could route to from a uri when calling a service.
 */
interface Route {

    /**
     * Pattern registered with UriMatcher.addURI, and also used by buildUri to build request URIs.
     */
    val path: String

    /**
     * Builds a [Uri] for this route's path.
     */
    fun buildUri(delegate: AppContextHelper, vararg params: Pair<String, String?>): Uri =
        delegate.createContentUri(path, *params)
}
