/*
 * Turns click and exposure counts from the search database into smoothed scores between 0 and 1
 * for ranking. Each count-based method reads a numerator and a denominator through the
 * SearchItemDbManager DAOs. It adds one to each and passes them to wilsonLowerBound. A missing row
 * or a null card yields 0.0 instead. getSourceWeight reads the per-source class scores that
 * SearchScoreManager.logCalcScore stores, and getPositionWeight maps a name's index to a fixed
 * weight table.
 */
package app.search.score

import android.text.TextUtils
import app.names.AppNameIndex
import com.mi.appfinder.common.bean.ISort
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.SearchItemDbManager

class ClickScoreCalculator {

    val scoreCache = mutableMapOf<String, Pair<Double, Double>>()
    companion object {
        @JvmStatic
        fun getSourceWeight(source: String): Double {
            // Looks up a snapshot copy of SearchScoreManager.sourceWeightMap, whose entries are
            // written from the serial executor; a source with no stored class score gets 0.0.
            val sourceWeightMap = SearchScoreManager.sourceWeightMap.toMap()
            val weight = sourceWeightMap[source]
            return weight ?: 0.0
        }

        // Wilson score lower bound.
        fun wilsonLowerBound(calculator: ClickScoreCalculator, positive: Int, total: Int): Double {
            // Invalid counts, including a zero total, give 0.0 instead of dividing by zero.
            if (total <= 0 || positive < 0 || positive > total) return 0.0
            val p = positive.toDouble() / total
            val z = 1.96 // 95% confidence
            val zSq = z * z
            val denominator = 1 + zSq / total
            val centre = p + zSq / (2.0 * total)
            val margin = z * Math.sqrt((p * (1 - p) / total) + (zSq / (4.0 * total * total)))
            // Example: 0 clicks and 0 exposures become 1 of 1 after the callers' +1, so p = 1,
            // denominator = 4.8416, centre = 2.9208, margin = 1.9208 and the bound is about
            // 0.2065; 10 of 100, passed as 11 of 101, gives about 0.062.
            val lower = (centre - margin) / denominator
            return Math.max(0.0, lower)
        }
    }

    fun getCtrScore(source: String): Double {
        val res = SearchItemDbManager.SearchCardDao.getClickCountByType(source)
        val showCount = SearchItemDbManager.SearchCardDao.getExposureCountByType(source)
        // A missing click or exposure row for the source yields 0.0; the +1 on both counts keeps
        // the total positive when nothing has been shown yet.
        if (res == null || showCount == null) return 0.0
        // 使用威尔逊下界进行平滑
        return wilsonLowerBound(this, res.totalClicks + 1, showCount.totalExposures + 1)
    }

    /**
     * 计算 Query 内 item 点击得分（SearchItemTable）
     *
     * @param source 来源
     * @param iSort  卡片
     * @return 归一化后的得分，范围 [0,1]
     */
    fun getQueryScore(source: String, iSort: ISort?): Double {
        if (iSort == null) return 0.0
        val searchItemBean = SearchItemDbManager.SearchItemDao.queryItem(iSort.getUniqueString()!!, source)
        val totalQueryClick = SearchItemDbManager.SearchItemDao.getQueryClickTotalCount(source)
        // The item's in-query clicks are measured against the source's total query clicks; if the
        // item count exceeds that total, the guard in wilsonLowerBound returns 0.0.
        return if (searchItemBean != null && totalQueryClick != null) {
            // Query 内 item 打分：item.clickQueryCount 相对 totalQueryClick 的威尔逊下界
            wilsonLowerBound(
                this,
                searchItemBean.clickQueryCount + 1,
                totalQueryClick.totalQueryClick + 1
            )
        } else 0.0
    }

    /**
     * 计算全局 item 点击得分（SearchItemTable）
     */
    fun getAllClickScore(source: String, iSort: ISort?): Double {
        if (iSort == null) return 0.0
        val searchItemBean =
            SearchItemDbManager.SearchItemDao.queryItem(iSort.getUniqueString(), source)
        val totalAllItemClick = SearchItemDbManager.SearchItemDao.getAllClickTotalCount()
        return if (searchItemBean != null && totalAllItemClick != null) {
            // 全局 item 打分：item.clickCount 相对全部点击总数的威尔逊下界

            wilsonLowerBound(
                this,
                searchItemBean.clickCount + 1,
                totalAllItemClick.totalClicks + 1
            )
        } else 0.0
    }

    /**
     * 计算展现得分
     */
    fun getExposureScore(source: String, iSort: ISort?): Double {
        if (iSort == null) return 0.0
        val searchItemBean =
            SearchItemDbManager.SearchItemDao.queryItem(iSort.getUniqueString()!!, source)
        return if (searchItemBean != null) {
            // Smoothed click-through of the item itself: its clicks over its own exposures.
            wilsonLowerBound(
                this,
                searchItemBean.clickCount + 1,
                searchItemBean.exposureCount + 1
            )
        } else 0.0
    }

    /**
     * 计算 当前 Query 下点击得分（SearchCardTable）
     * @param query Query 主体
     * @return 归一化后的得分，范围 [0,1]
     */
    fun getQueryCtrScore(query: String): Double {
        val clickCount = SearchItemDbManager.SearchCardDao.getClickCountByQuery(query)
        val exposureCount = SearchItemDbManager.SearchCardDao.getExposureCountByQuery(query)
        // Uses the largest exposure count recorded for the query as the denominator, so clicks
        // above it make the guard return 0.0.
        return if (clickCount != null && exposureCount != null) {
            // 使用威尔逊下界进行平滑
            wilsonLowerBound(
                this,
                clickCount.totalClicks + 1,
                exposureCount.maxExposureCount + 1
            )
        } else 0.0
    }

    /**
     * Indexed by position from the front; only the first five positions earn a nonzero weight.
     */
    private val positionWeights = doubleArrayOf(1.0, 0.8, 0.5, 0.3, 0.2)
    /**
     * 计算 当前 Card 总点击得分（SearchCardTable）
     * @param source 来源
     * @return 归一化后的得分，范围 [0,1]
     */
    fun getCardCtrScore(source: String): Double {
        val clickCount = SearchItemDbManager.SearchCardDao.getClickCountByType(source)

        val globalClickCount = SearchItemDbManager.SearchCardDao.getAllClickCount()
        // Share of all card clicks that went to this source's card type.
        return if (clickCount != null && globalClickCount != null) {
            // 使用威尔逊下界进行平滑
            wilsonLowerBound(
                this,
                clickCount.totalClicks + 1,
                globalClickCount.totalClicks + 1
            )
        } else 0.0
    }

    /**
     * 计算位置得分
     * @param source 来源（卡片类型）
     * @return 位置权重得分，越靠前得分越高
     * 得分规则：
     * - 第1位：得分 1.0
     * - 第2位：得分 0.8
     * - 第3位：得分 0.5
     * - 第4位：得分 0.3
     * - 第5位：得分 0.2
     * - 其余：得分 0.0
     */
    fun getPositionWeight(source: String): Double {
        // An empty source skips the index lookup and falls through to 0.0.
        val positionIndex = if (TextUtils.isEmpty(source)) {
            -1
        } else {
            AppNameIndex.indexOfName(source)
        }
        // Example: index 0 gives 1.0, index 3 gives 0.3, and index 5 or any negative index gives
        // 0.0.
        return if (positionIndex >= 0 && positionIndex < positionWeights.size) {
            positionWeights[positionIndex]
        } else {
            0.0
        }
    }
}
