/*
 * A boolean rule tree evaluated against one UserData. Constant and TrackingStatus are leaves, and
 * Not, And and Or combine child rules recursively.
 */
package io.branch.search.internal.control

import io.branch.search.internal.BranchConfig

internal sealed class Rule {
    abstract fun evaluate(userData: UserData): Boolean

    data class Constant(val value: Boolean) : Rule() {
        override fun evaluate(userData: UserData): Boolean = value
    }

    data class TrackingStatus(val value: BranchConfig.TrackingStatus) : Rule() {
        override fun evaluate(userData: UserData): Boolean =
            userData.analyticsTrackingStatus == value
    }

    data class Not(val rule: Rule) : Rule() {
        override fun evaluate(userData: UserData): Boolean = !rule.evaluate(userData)
    }

    /**
     * An empty list evaluates to true, because all() holds vacuously.
     */
    data class And(val rules: List<Rule>) : Rule() {
        override fun evaluate(userData: UserData): Boolean =
            rules.all { it.evaluate(userData) }
    }

    /**
     * An empty list evaluates to false, because any() finds no match.
     */
    data class Or(val rules: List<Rule>) : Rule() {
        override fun evaluate(userData: UserData): Boolean =
            rules.any { it.evaluate(userData) }
    }
}
