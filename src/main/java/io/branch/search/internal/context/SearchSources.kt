/*
 * Implements ImpressionSource, holding a network client and remote configuration, and declares no
 * members of its own.
 */
package io.branch.search.internal.context

import io.branch.search.internal.RemoteConfiguration
import io.branch.search.internal.interfaces.SearchRequestClient

internal class SearchSources(
    private val network: SearchRequestClient,
    private val remote: RemoteConfiguration
) : ImpressionSource
