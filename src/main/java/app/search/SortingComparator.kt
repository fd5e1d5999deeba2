/*
 * Orders items in one of three ways, picked by the constructor used, which sets mode and stores
 * its inputs in source and extra. Mode 0 ranks aspect ratios by how their fitted rectangles relate
 * to a target rectangle. Mode 1 ranks shortcut id strings by their latest search time and then by
 * a fixed type order. Other modes rank n_2 values, with t_2 instances last. compare reads source
 * and extra through casts that hold only for the constructor that set the current mode.
 */
package app.search

import Cc.s_2
import android.graphics.RectF
import android.util.Rational
import app.search3.ShortcutTypes
import com.google.android.gms.internal.measurement.O_2
import com.google.android.gms.internal.measurement.j
import com.google.android.gms.internal.measurement.n_2
import com.google.android.gms.internal.measurement.t_2
import io.branch.search.sesame_lite.internal.ShortcutUsage
import app.dispatch5.i_2
import java.util.Arrays
import java.util.Comparator

class SortingComparator : Comparator<Any?> {
    // 0: aspect ratios, 1: shortcut usages, otherwise: measurement values
    @JvmField
    val mode: Int

    @JvmField
    val source: Any?

    @JvmField
    val extra: Any?

    constructor(sortedPackages: List<ShortcutUsage?>?) {
        // Shortcut ids are ordered first by usage, and ties are broken by position in this
        // five-entry array.
        mode = 1
        this.source = sortedPackages
        extra = arrayOf(
            ShortcutTypes.FIRST,
            ShortcutTypes.SECOND,
            ShortcutTypes.THIRD,
            ShortcutTypes.FOURTH,
            ShortcutTypes.FIFTH
        )
    }

    /**
     * The arguments cross over: the first goes to extra and the second to source, and compare
     * later passes source on to fh.b.
     */
    constructor(fh: j?, scope: i_2?) {
        mode = 2
        extra = fh
        source = scope
    }

    constructor(rational: Rational, fullAspectRatio: Rational?) {
        mode = 0
        // falls back to a 4:3 full aspect ratio
        source = fullAspectRatio ?: Rational(4, 3)
        // This must come after the source assignment, because toRectF reads source as the full
        // ratio.
        extra = toRectF(rational)
    }

    /**
     * Fits a ratio inside the full-ratio box. Example with a full ratio of 4:3: 16:9 is wider, so
     * it keeps width 4 and gets height 9*4/16 = 2.25. 1:1 is narrower, so it keeps height 3 and
     * gets width 1*3/1 = 3.
     */
    fun toRectF(rational: Rational): RectF {
        val floatValue = rational.toFloat()
        val fullAspect = source as Rational
        if (floatValue == fullAspect.toFloat()) {
            return RectF(0.0f, 0.0f, fullAspect.numerator.toFloat(), fullAspect.denominator.toFloat())
        }
        if (rational.toFloat() > fullAspect.toFloat()) {
            return RectF(
                0.0f, 0.0f, fullAspect.numerator.toFloat(),
                rational.denominator.toFloat() * fullAspect.numerator / rational.numerator
            )
        }
        return RectF(
            0.0f, 0.0f, rational.numerator.toFloat() * fullAspect.denominator / rational.denominator,
            fullAspect.denominator.toFloat()
        )
    }

    override fun compare(obj1: Any?, obj2: Any?): Int {
        val managedSortingPackages = source
        // Null in modes 1 and 2, where extra holds other types; mode 0 relies on it being set.
        val targetRect = extra as? RectF
        when (mode) {
            0 -> {
                val rat1 = obj1 as Rational
                val rat2 = obj2 as Rational
                if (rat1 == rat2) {
                    return 0
                }
                val r1 = toRectF(rat1)
                val r2 = toRectF(rat2)
                // A rectangle covers the target when it is at least as wide and as tall. Example
                // with full 4:3 and a 16:9 target (4 by 2.25): 4:3 gives 4 by 3 and covers; 1:1
                // gives 3 by 3 and does not, so 4:3 sorts first.
                val val1CoverArea = r1.width() >= targetRect!!.width() && r1.height() >= targetRect.height()
                val val2CoverArea = r2.width() >= targetRect.width() && r2.height() >= targetRect.height()
                return if (val1CoverArea && val2CoverArea) {
                    // If both cover, the smaller area comes first. If neither covers, the larger
                    // overlap with the target comes first, which is why the signum below is
                    // negated.
                    Math.signum((r1.width() * r1.height() - r2.width() * r2.height()).toDouble()).toInt()
                } else if (val1CoverArea) {
                    -1
                } else if (val2CoverArea) {
                    1
                } else {
                    -Math.signum((overlapArea(
                        r1,
                        targetRect
                    ) - overlapArea(r2, targetRect)).toDouble()).toInt()
                }
            }

            1 -> {
                val lhs = obj1 as String
                val rhs = obj2 as String
                @Suppress("UNCHECKED_CAST")
                val usages = managedSortingPackages as List<ShortcutUsage>
                // Only the first usage with an exactly matching idHash counts. An id with no usage
                // gets time -1, below any real search time.
                val lhsUsage = usages.firstOrNull { it.idHash.equals(lhs, ignoreCase = false) }
                val rhsUsage = usages.firstOrNull { it.idHash.equals(rhs, ignoreCase = false) }
                val lhsTime = lhsUsage?.maxSearchTime ?: -1L
                val rhsTime = rhsUsage?.maxSearchTime ?: -1L
                // later usage first, otherwise the fixed order of the known entries
                return if (lhsTime != rhsTime) {
                    // Negated so that the later maxSearchTime sorts first.
                    lhsTime.compareTo(rhsTime) * -1
                } else {
                    @Suppress("UNCHECKED_CAST")
                    val order = extra as Array<String>
                    // An id that is not in the array has index -1, so it sorts before all five
                    // known types.
                    order.indexOf(lhs).compareTo(order.indexOf(rhs))
                }
            }

            else -> {
                val o1 = obj1 as n_2
                val o2 = obj2 as n_2
                // Two t_2 values compare equal, and a t_2 sorts after any other n_2. The
                // comparison below runs only when neither is a t_2. Without fh it compares zzf()
                // values; otherwise it runs fh.b on the pair, passes the result through O_2.a and
                // narrows it to Int.
                return if (o1 is t_2) if (o2 is t_2) 0 else 1 else if (o2 !is t_2) {
                    val fh = extra as j?
                    if (fh == null) o1.zzf().compareTo(
                        o2.zzf()
                    ) else O_2.a(
                        fh.b(
                            managedSortingPackages as i_2,
                            Arrays.asList(o1, o2)
                        ).zze()
                    ).toInt()
                } else -1
            }
        }
    }

    companion object {
        @JvmStatic
        fun overlapArea(r1: RectF, r2: RectF): Float {
            val w = if (r1.width() < r2.width()) r1.width() else r2.width()
            val h = if (r1.height() < r2.height()) r1.height() else r2.height()
            return w * h
        }
    }
}
