/*
 * A snapshot of user state that Rule trees are evaluated against.
 */
package io.branch.search.internal.control

import io.branch.search.internal.BranchConfig

internal data class UserData(
    val analyticsTrackingStatus: BranchConfig.TrackingStatus
)
