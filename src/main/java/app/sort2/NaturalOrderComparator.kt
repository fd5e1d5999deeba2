/*
 * Compares values in natural order when mode is 0 and in reverse otherwise, and reversed()
 * switches between the two shared instances.
 */
package app.sort2

import java.util.Comparator

class NaturalOrderComparator(private val mode: Int) : Comparator<Comparable<Any>> {
    companion object {
        @JvmField
        val NATURAL: Comparator<Comparable<Any>> = NaturalOrderComparator(0)
        @JvmField
        val REVERSE: Comparator<Comparable<Any>> = NaturalOrderComparator(1)
    }

    override fun reversed() = if (mode == 0) REVERSE else NATURAL

    /**
     * The reverse order swaps the operands instead of negating the result.
     */
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int = if (mode == 0) a.compareTo(b) else b.compareTo(a)
}
