/*
 * Shows a sports match card with two team logos and names, an optional title, and a score area
 * whose content depends on the match status. bind stores the Doc, resets the finished flag, and
 * lays out the teams, title and score in that order. While a match is live, a main-thread Handler
 * ticks the elapsed minutes: startTicking posts a runnable that calls setClock, which refreshes
 * the status text and posts again. The loop ends when getElapsedMinutes reports the match over, at
 * which point notifyFinished stops ticking and calls onFinishListener once. The minute count comes
 * from a PeriodTimer only after one is supplied through setClock.
 */
package app.news

import android.os.Handler
import android.os.Looper
import android.text.StaticLayout
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import app.feed.NewsViewHolderBase
import app.finder.adapter.IconLoadListener
import app.search.PeriodTimer
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.Doc
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.MatchInfo
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.MatchTeam
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.NewsViewHolderInfo
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class MatchViewHolder(itemView: View) : NewsViewHolderBase(itemView) {
    val homeLogo: ImageView = itemView.findViewById(R.id.match_home_logo)
    val homeName: TextView = itemView.findViewById(R.id.match_home_name)
    val awayLogo: ImageView = itemView.findViewById(R.id.match_away_logo)
    val awayName: TextView = itemView.findViewById(R.id.match_away_name)
    val titleView: TextView = itemView.findViewById(R.id.match_title)
    val scoreView: TextView = itemView.findViewById(R.id.match_score)
    val homeExtraView: TextView = itemView.findViewById(R.id.match_home_extra)
    val awayExtraView: TextView = itemView.findViewById(R.id.match_away_extra)
    val statusView: TextView = itemView.findViewById(R.id.match_status)


    /**
     * The Doc from the last bind. startTicking and setClock read its matchInfo and do nothing
     * while it is null.
     */
    var doc: Doc? = null
    /**
     * Guards onFinishListener so that it fires at most once per bind.
     */
    var finished = false
    var onFinishListener: (() -> Unit)? = null

    /**
     * Only setClock can replace the timer, so every change also refreshes the status text and the
     * tick loop.
     */
    var clock: PeriodTimer? = null
        private set
    /**
     * Holds the getElapsedMinutes result computed when startTicking schedules a tick; this
     * includes -1.
     */
    var waitTime = 0

    val handler = Handler(Looper.getMainLooper())
    /**
     * The pending tick, or null when none is posted. setClock uses null to decide whether to start
     * a new loop.
     */
    var tickRunnable: Runnable? = null

    override fun bind(data: NewsViewHolderInfo) {
        val doc = data.doc
        this.doc = doc
        this.finished = false
        val matchInfo = doc.matchInfo
        // A missing team entry passes null, which leads to an empty name and the default logo.
        bindTeams(matchInfo?.teams?.getOrNull(0), matchInfo?.teams?.getOrNull(1))
        bindTitle(matchInfo?.title)
        bindScore(doc)
    }

    private fun bindTeams(home: MatchTeam?, away: MatchTeam?) {
        loadLogo(homeLogo, home?.logoUrl)
        homeName.text = home?.name ?: ""
        loadLogo(awayLogo, away?.logoUrl)
        awayName.text = away?.name ?: ""

        // 结构化换行：如果任一队名两行，两队都应用同样编排（对称约束）
        val homeTwoLine = isMultiLine(homeName, home?.name ?: "")
        val awayTwoLine = isMultiLine(awayName, away?.name ?: "")
        val anyTwoLine = homeTwoLine || awayTwoLine

        // The team text and logos are already set, so a root that is not a ConstraintLayout only
        // skips the constraint change.
        val parent = itemView as? ConstraintLayout ?: return
        // The set is cloned from the current constraints on every bind, because a recycled view
        // still carries the arrangement from its previous match. Each branch therefore sets the
        // edges it depends on.
        val cs = ConstraintSet().apply { clone(parent) }

        // In two-line mode the logos are pinned to the parent top and the bottom edges are
        // cleared, so both columns start at the same height however tall the names get.
        if (anyTwoLine) {
            // 顶部对齐，去掉底部约束
            cs.apply {
                clear(R.id.match_home_logo, ConstraintSet.BOTTOM)
                connect(R.id.match_home_logo, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)

                clear(R.id.match_home_name, ConstraintSet.BOTTOM)

                clear(R.id.match_away_logo, ConstraintSet.BOTTOM)
                connect(R.id.match_away_logo, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)

                clear(R.id.match_away_name, ConstraintSet.BOTTOM)
            }
        } else {
            // 垂直 packed 链
            cs.apply {
                // Home: logo → name → parent bottom
                connect(R.id.match_home_logo, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                connect(R.id.match_home_logo, ConstraintSet.BOTTOM, R.id.match_home_name, ConstraintSet.TOP)
                setVerticalChainStyle(R.id.match_home_logo, ConstraintSet.CHAIN_PACKED)
                connect(R.id.match_home_name, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

                // Away: logo → name → parent bottom
                connect(R.id.match_away_logo, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                connect(R.id.match_away_logo, ConstraintSet.BOTTOM, R.id.match_away_name, ConstraintSet.TOP)
                setVerticalChainStyle(R.id.match_away_logo, ConstraintSet.CHAIN_PACKED)
                connect(R.id.match_away_name, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            }
        }
        cs.applyTo(parent)
    }

    private fun bindTitle(title: String?) {
        if (!title.isNullOrEmpty()) {
            titleView.visibility = View.VISIBLE
            titleView.text = title
        } else {
            titleView.visibility = View.GONE
        }
    }

    private fun bindScore(doc: Doc) {
        // Without matchInfo, the score area is blanked and the status and extra views are hidden
        // before returning.
        val matchInfo = doc.matchInfo ?: run {
            scoreView.text = ""
            statusView.text = ""; statusView.visibility = View.GONE
            homeExtraView.visibility = View.GONE; awayExtraView.visibility = View.GONE; return }

        val home = matchInfo.teams?.getOrNull(0)
        val away = matchInfo.teams?.getOrNull(1)

        // The extra scores are hidden first, so status 0 and unknown statuses never show values
        // left over from a previous bind.
        homeExtraView.visibility = View.GONE
        awayExtraView.visibility = View.GONE

        // Status 0 shows the start time in a 20sp score line with the not-started label. Status 1
        // is the live case. Status 2 shows the final score with the finish label. Any other value
        // shows the start time with no status line.
        when (matchInfo.status) {
            0 -> {
                scoreView.textSize = 20f
                scoreView.text = formatStartTime(matchInfo.startTime)
                statusView.text = itemView.context.getString(R.string.global_search_match_not_start)
                statusView.visibility = View.VISIBLE
                statusView.setTextColor(itemView.context.getColor(R.color.color_999999))
            }
            1 -> {
                scoreView.textSize = 32f
                // Missing or negative scores display as 0, so a null away score with a home score
                // of 3 shows as 3 : 0.
                val hs = (home?.score ?: 0).let { if (it < 0) 0 else it }
                val aw = (away?.score ?: 0).let { if (it < 0) 0 else it }
                scoreView.text = "$hs : $aw"
                val remainingMins = getElapsedMinutes(matchInfo)
                // -1 means the timer says the match has run its full length. The status then shows
                // the scheduled duration and notifyFinished fires. For example, startTime 1000 and
                // endTime 6400 give 5400 s, or 90 minutes.
                if (remainingMins == -1) {
                    val durationMins = ((matchInfo.endTime - matchInfo.startTime) / 60).toInt()
                    statusView.text = itemView.resources.getQuantityString(R.plurals.global_search_match_minute, durationMins, durationMins)
                    statusView.visibility = View.VISIBLE
                    statusView.setTextColor(itemView.context.getColor(R.color.color_848485))
                    showExtraScores(home, away)
                    notifyFinished()
                } else {
                    statusView.text = itemView.resources.getQuantityString(R.plurals.global_search_match_minute, remainingMins, remainingMins)
                    statusView.visibility = View.VISIBLE
                    statusView.setTextColor(itemView.context.getColor(R.color.color_848485))
                    showExtraScores(home, away)
                }
            }
            2 -> {
                scoreView.textSize = 32f
                val hs = (home?.score ?: 0).let { if (it < 0) 0 else it }
                val aw = (away?.score ?: 0).let { if (it < 0) 0 else it }
                scoreView.text = "$hs : $aw"
                statusView.text = itemView.context.getString(R.string.global_search_match_finish)
                statusView.visibility = View.VISIBLE
                statusView.setTextColor(itemView.context.getColor(R.color.color_999999))
                showExtraScores(home, away)
            }
            else -> {
                scoreView.textSize = 20f
                scoreView.text = formatStartTime(matchInfo.startTime)
                statusView.visibility = View.GONE
                statusView.setTextColor(itemView.context.getColor(R.color.color_999999))
            }
        }
    }

    fun showExtraScores(home: MatchTeam?, away: MatchTeam?) {
        val he = home?.extraScore
        val ae = away?.extraScore
        // Extra scores are shown only when at least one team has one, and a missing side then
        // reads ( 0 ).
        if (he == null && ae == null) {
            homeExtraView.visibility = View.GONE
            awayExtraView.visibility = View.GONE
            return
        }
        homeExtraView.text = "( ${he ?: 0} )"
        homeExtraView.visibility = View.VISIBLE
        awayExtraView.text = "( ${ae ?: 0} )"
        awayExtraView.visibility = View.VISIBLE
    }

    /**
     * Without a clock, the raw elapsedPeriod (0 if null) is returned unchanged. With a clock,
     * periodLength gives the elapsed seconds. If the elapsed seconds reach a positive scheduled
     * length, -1 signals the end; otherwise whole minutes are returned, with negatives clamped to
     * 0. For example, with a length of 5400, 1830 seconds give 30 and 5460 seconds give -1.
     */
    fun getElapsedMinutes(matchInfo :MatchInfo): Int {
        val period = matchInfo.elapsedPeriod ?: 0
        val c = clock ?: return period
        val startTime = matchInfo.startTime
        val endTime = matchInfo.endTime
        val elapsedSeconds = c.periodLength(period)
        // When endTime is not after startTime there is no known length, so the end check is
        // skipped and only minutes are returned.
        val (duration, matchDurationSeconds) = if (endTime > startTime) {
            endTime - startTime to elapsedSeconds
        } else {
            null to null
        }
        return if (duration != null && matchDurationSeconds != null && matchDurationSeconds >= duration.toInt()) {
            -1
        } else {
            (elapsedSeconds / 60).takeIf { it > 0 } ?: 0
        }
    }

    fun formatStartTime(epochSeconds: Long): String {
        // Zero or negative times, and any exception during formatting, fall back to the
        // not-started label.
        if (epochSeconds <= 0L) return itemView.context.getString(R.string.global_search_match_not_start)
        return try {
            // Seconds are scaled to milliseconds and printed as month-day without leading zeros
            // plus 24-hour time, in the device's default zone and locale.
            val sdf = SimpleDateFormat("M-d HH:mm", Locale.getDefault())
            sdf.timeZone = TimeZone.getDefault()
            sdf.format(Date(epochSeconds * 1000))
        } catch (_: Exception) { itemView.context.getString(R.string.global_search_match_not_start) }
    }

    fun notifyFinished() {
        stopTicking()
        // stopTicking runs on every call, but the listener fires only on the first call after bind
        // reset finished.
        if (!finished) { finished = true; onFinishListener?.invoke() }
    }

    fun startTicking() {
        // Clearing first keeps at most one tick posted, even when this is called again before the
        // last tick ran.
        stopTicking()
        val info = doc ?: return
        val matchInfo = info.matchInfo ?: return
        if (matchInfo.status != 1) return
        val period = matchInfo.elapsedPeriod ?: 0
        // If there is no clock to give a delay, the next tick falls back to 60 000 ms.
        val delay = clock?.periodDelay(period) ?: 60_000L
        waitTime = getElapsedMinutes(matchInfo)
        // Each tick refreshes the minutes and schedules the next one.
        val r = Runnable { tickRunnable = null; setClock(clock) }
        tickRunnable = r
        handler.postDelayed(r, delay)
    }

    fun stopTicking() {
        // removeCallbacks drops only a tick that has not run yet.
        tickRunnable?.let { handler.removeCallbacks(it) }
        tickRunnable = null
    }

    fun setClock(newClock: PeriodTimer?) {
        clock = newClock
        // A null clock stops the loop, and the status text keeps its last value.
        if (newClock == null) { stopTicking(); return }
        val info = doc ?: return
        val matchInfo = info.matchInfo ?: return
        // Only a live match is refreshed. Other statuses keep what bindScore drew.
        if (matchInfo.status == 1) {
            val remainingMins = getElapsedMinutes(matchInfo)
            if (remainingMins == -1) {
                val durationMins = ((matchInfo.endTime - matchInfo.startTime) / 60).toInt()
                statusView.text = itemView.resources.getQuantityString(R.plurals.global_search_match_minute, durationMins, durationMins)
                notifyFinished()
                return
            }
            statusView.text = itemView.resources.getQuantityString(R.plurals.global_search_match_minute, remainingMins, remainingMins)
            // Starting only when no tick is pending keeps repeated setClock calls from restarting
            // the delay.
            if (tickRunnable == null) startTicking()
        }
    }

    companion object {
        private const val CORNER_RADIUS_DP = 4

        /**
         * A null or empty URL shows the default icon directly. Otherwise Glide loads the logo,
         * using that icon as both placeholder and error image.
         */
        fun loadLogo(logo: ImageView, url: String?) {
            if (url.isNullOrEmpty()) {
                logo.foreground = null
                logo.setImageDrawable(logo.context.getDrawable(R.drawable.zero_page_news_item_icon_default))
                return
            }
            logo.foreground = null
            // 4dp is converted to pixels (11 px at density 2.75) and rounds all four corners after
            // a center crop.
            val radius = CORNER_RADIUS_DP * logo.context.resources.displayMetrics.density
            val fallback = logo.context.getDrawable(R.drawable.finder_google_icon)
            Glide.with(logo)
                .load(url)
                .placeholder(R.drawable.zero_page_news_item_icon_default)
                .error(R.drawable.zero_page_news_item_icon_default)
                .override(logo.layoutParams.width, logo.layoutParams.height)
                .transform(CenterCrop(), GranularRoundedCorners(radius, radius, radius, radius))
                .listener(IconLoadListener(1, logo, fallback))

                .into(logo)
        }

        fun isMultiLine(tv: TextView, text: String): Boolean {
            if (text.isEmpty()) return false
            // The width is 28% of the screen width minus 64dp. For example, 1080 px at density
            // 2.75 gives (1080 - 176) * 0.28 = 253 px.
            val width = ((tv.context.resources.displayMetrics.widthPixels -
                    (64 * tv.context.resources.displayMetrics.density).toInt()) * 0.28f).toInt()
            if (width <= 0) return false
            // The layout uses the view's paint and stops at two lines, so a lineCount above one
            // means the name wraps.
            val layout = StaticLayout.Builder.obtain(text, 0, text.length, tv.paint, width).setMaxLines(2).build()
            return layout.lineCount > 1
        }
    }
}
