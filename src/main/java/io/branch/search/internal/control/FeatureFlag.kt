package io.branch.search.internal.control

import io.branch.search.internal.BranchSearchCore

internal data class FeatureFlag(
    val rule: Rule
) {
    /**
     * Evaluate this flag for the current running Branch Search instance. This includes collecting
     * current user data and applying rules on them.
     */
    fun isEnabledFor(branchSearch: BranchSearchCore): Boolean {
        // Only the opted-out tracking status reaches the rules, and UserData is rebuilt on every
        // call, so config changes apply on the next evaluation.
        val trackingStatus = branchSearch.getBranchConfig().getOptedOutTrackingStatus()
        val data = UserData(trackingStatus)
        return evaluate(data)
    }

    /**
     * Evaluate this flag using the given user data.
     */
    fun evaluate(userData: UserData): Boolean = rule.evaluate(userData)

    /** Whether an analytics window may be uploaded for this user: the flag holds for them. */
    fun canDefer(branchSearch: BranchSearchCore): Boolean = isEnabledFor(branchSearch)

    companion object {
        /** The flag of a feature the remote configuration does not mention: on. */
        fun defaultFlag() = FeatureFlag(Rule.Constant(true))
    }

}
