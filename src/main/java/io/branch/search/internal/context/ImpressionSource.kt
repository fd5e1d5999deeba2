package io.branch.search.internal.context

/**
 * What the search context counts impressions against (see [SearchSources]).
 */
internal interface ImpressionSource
