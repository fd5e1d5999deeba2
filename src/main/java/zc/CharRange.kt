/*
 * Compares ranges by their g and h chars and treats any range with g above h as empty. All empty
 * ranges are equal and hash to -1, as EMPTY, built from 1 and 0, does.
 */
package zc

/**
 * 一个字符范围。
 */
internal class CharRange(first: Char, last: Char) : a(first, last) {
    override fun equals(other: Any?): Boolean {
        return other is CharRange && (isEmpty() && other.isEmpty() ||
                g == other.g && h == other.h)
    }

    override fun hashCode(): Int {
        return if (isEmpty()) -1 else (31 * g.code + h.code)
    }

    fun isEmpty(): Boolean = g > h

    override fun toString(): String = "$g..$h"

    companion object {
        internal val EMPTY: CharRange = CharRange(1.toChar(), 0.toChar())
    }
}
