package io.branch.search.internal.services

import io.branch.search.internal.BranchSearchCore
import io.branch.search.internal.context.SearchContextConfiguration
import io.branch.search.internal.control.AllFeatures

/** The feature flags of the remote configuration. */
internal fun SearchContextConfiguration.featureFlags(): AllFeatures = remote.allFeatures

/**
 * The scheduled query job only seals and flushes the analytics log, so it is off whenever the
 * analytics feature is off for the current instance.
 */
internal fun AllFeatures.isScheduledQueryDisabled(): Boolean =
    BranchSearchCore.instance?.let { !analytics.isEnabledFor(it) } ?: false
