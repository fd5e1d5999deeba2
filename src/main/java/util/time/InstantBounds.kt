/*
 * Wraps an Instant so that ordering and string form both come directly from the wrapped value. The
 * companion exposes two fixed bounds that lie inside Instant's own range, alongside Instant.MIN
 * and Instant.MAX.
 */
package util.time

import java.time.Instant

data class InstantBounds(val value: Instant) : Comparable<InstantBounds> {

    override fun compareTo(other: InstantBounds): Int = value.compareTo(other.value)

    override fun toString(): String = value.toString()

    companion object {
        val MIN_VALUE: Instant = Instant.ofEpochSecond(-3217862419201L, 999999999)
        val MAX_VALUE: Instant = Instant.ofEpochSecond(3093527980800L, 0)
        val MIN: Instant = Instant.MIN
        val MAX: Instant = Instant.MAX
    }
}
