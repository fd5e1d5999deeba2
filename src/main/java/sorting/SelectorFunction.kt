package sorting

import com.mi.ai.search.business.answers.bean.AlteFenBean

/**
 * Orders the AI answer history (kind 25): the newest question first.
 */
class SelectorFunction(private val kind: Int) : Comparator<AlteFenBean> {
    override fun compare(a: AlteFenBean, b: AlteFenBean): Int = b.time.compareTo(a.time)
}
