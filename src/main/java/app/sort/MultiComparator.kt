/*
 * Sorts values of several unrelated kinds with one Comparator, picking the strategy from kind and
 * reading its context from target. Kinds 0 to 3 each pair an element type with a target: byte
 * offsets into a shared array, toggle-group buttons, ratios against a reference, and scored search
 * items. Any other kind, including the 4 set by the no-argument constructor, compares maps field
 * by field. target must hold the object its kind expects before sorting.
 */
package app.sort

import android.util.Rational
import app.search.score.ItemScoreResult
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.mi.appfinder.common.bean.ISort
import kotlin.jvm.internal.Ref
import java.util.Comparator

class MultiComparator : Comparator<Any?> {
    @JvmField val kind: Int

    /**
     * The context for the chosen kind; the no-argument constructor leaves it null for later
     * assignment.
     */
    @JvmField var target: Any? = null

    constructor() {
        this.kind = 4
    }

    constructor(obj: Any?, kind: Int) {
        this.kind = kind
        target = obj
    }

    override fun compare(o1: Any?, o2: Any?): Int {
        var compare: Int
        when (kind) {
            0 -> {
                val procPicCo = o1 as ProcessPictureCoroutine
                val procPicCo2 = o2 as ProcessPictureCoroutine
                var offsetOne = procPicCo.offset
                var offsetTwo = procPicCo2.offset
                val array = (target as NewsCardPageAdapter).trie.bytes

                // Compares zero-terminated byte strings starting at each offset, like C strcmp.
                // The loop stops at the first differing byte or at a 0 in the first string and
                // returns their signed difference: ab\0 against ac\0 gives b minus c, which is -1,
                // and equal strings stop at their shared 0 and give 0.
                while (true) {
                    val b = array[offsetOne]
                    val b2 = array[offsetTwo]

                    if ((0.toByte() == b) || (b != b2)) {
                        compare = (b - b2)
                        break
                    }

                    offsetOne++
                    offsetTwo++
                }
            }
            1 -> {
                val btn1 = o1 as MaterialButton
                val btn2 = o2 as MaterialButton

                // false sorts before true, so unchecked buttons come first, then unpressed ones,
                // and remaining ties follow child order in the group.
                compare = btn1.isChecked.compareTo(btn2.isChecked)
                if (compare != 0) return compare

                compare = btn1.isPressed.compareTo(btn2.isPressed)
                if (compare != 0) return compare

                val group = target as MaterialButtonToggleGroup
                return group.indexOfChild(btn1).compareTo(group.indexOfChild(btn2))
            }
            2 -> {
                val rat1 = o1 as Rational
                val rat2 = o2 as Rational
                val reference = target as Rational

                var score1: Float = rat1.toFloat()
                var mod: Float = reference.toFloat()
                // The score is the smaller of ratio and reference divided by the larger, 1 for an
                // exact match. With reference 16/9 (about 1.78), 4/3 scores 0.75 and 2/1 about
                // 0.89.
                score1 = if (score1 > mod) mod / score1 else score1 / mod

                var score2: Float = rat2.toFloat()
                mod = reference.toFloat()
                score2 = if (score2 > mod) mod / score2 else score2 / mod

                // The arguments are swapped to sort in descending order, so 2/1 comes before 4/3
                // in that example.
                return score2.compareTo(score1)
            }
            3 -> {
                // o2 is scored first and o1 second, so items are ordered by descending score; an
                // item missing from the map scores 0.0.
                val app1 = o2 as ISort
                val itemScores = (target as Any as Ref.ObjectRef<Map<String, ItemScoreResult>>).element

                val itemScoreResult = itemScores[app1.uniqueString]
                val score1: Double = itemScoreResult?.score ?: 0.0

                val app2 = o1 as ISort

                val itemScoreResult2 = itemScores[app2.uniqueString]
                val score2: Double = itemScoreResult2?.score ?: 0.0

                return (score1.compareTo(score2))
            }
            else -> {
                val map1 = o1 as MutableMap<String?, Any?>
                val map2 = o2 as MutableMap<String?, Any?>
                val fields = target as MutableList<String?>

                // Fields are compared in list order, ascending, with a missing or null value read
                // as 0.0; the first field that differs decides. With fields [x, y], {x:1, y:5}
                // sorts before {x:1, y:9}.
                val iterator: MutableIterator<*> = fields.iterator()

                while (iterator.hasNext()) {
                    val field = iterator.next() as String?
                    val score1 = (map1.get(field) as Number?)?.toDouble() ?: 0.0
                    val score2 = (map2.get(field) as Number?)?.toDouble() ?: 0.0
                    val compare2 = (score1.compareTo(score2))
                    if (compare2 != 0) {
                        return compare2
                    }
                }
                return 0
            }
        }
        // Only kind 0 reaches this return; the other branches return directly.
        return compare
    }
}
