/*
 * Holds one setup or teardown query row as a SuggestItem, with equality and hashing based on all
 * five properties.
 */
package app.legacy

import search.suggest.SuggestItem

class SetupTeardownRowWrapper(
        /**
         * enum values:
         * 1. TEARDOWN
         * 2. SETUP
         */
        val phase: String,
        val order: Int,
        val query: String,
        val binds: String,
        val bindingPayload: List<Any?>?,
) : SuggestItem {
    /**
     * The match ignores case, so "SETUP" gives true and "teardown" false; any other phase throws
     * IllegalStateException on every read.
     */
    val isSetup: Boolean get() =
        when (phase.lowercase()) {
            "setup" -> true
            "teardown" -> false
            else -> error("Unknown QueryPhase $phase")
        }

    /**
     * phase is compared with its case intact, so rows differing only in phase case are unequal
     * even though isSetup agrees.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SetupTeardownRowWrapper) return false
        if (phase != other.phase) return false
        if (order != other.order) return false
        if (query != other.query) return false
        if (binds != other.binds) return false
        if (bindingPayload != other.bindingPayload) return false

        return true
    }

    /**
     * Combines the same properties as equals with the multiplier 31 and counts a null
     * bindingPayload as 0, so equal rows hash alike.
     */
    override fun hashCode(): Int {
        var result = phase.hashCode()
        result = 31 * result + order
        result = 31 * result + query.hashCode()
        result = 31 * result + binds.hashCode()
        result = 31 * result + (bindingPayload?.hashCode() ?: 0)
        return result
    }

    override fun toString() = "SetupTeardownRowWrapperImpl(phase=$phase, order=$order, query=$query, binds=$binds, bindingPayload=$bindingPayload)"
}
