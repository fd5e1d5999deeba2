/*
 * Shows live sports matches in a horizontally sized list where each row holds several match slots,
 * and keeps their elapsed-time labels ticking. matches and matchTimings are parallel per-row
 * lists, and a full bind fills every slot from them. Once timerTask is posted to handler, it calls
 * notifyItemRangeChanged with the "timer_tick" payload every second, so the payload bind redraws
 * only elapsed text. A click on a slot goes through MatchClickHandler kind 0, which hands the
 * match url to matchClickListener.
 */
package app.fenvevik

import Cc.k_2
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.SportsLiveMatch
import java.text.SimpleDateFormat
import java.util.Locale

class MatchAdapter(val matchClickListener: DispatchingFunction) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Reference instant for every timer: each bind adds (now - startTimeMillis) / 1000 whole
     * seconds to a match's starting value, so 4,500 ms later adds 4.
     */
    var startTimeMillis: Long = 0
    val matches = mutableListOf<MutableList<SportsLiveMatch>>()
    /**
     * Needs an entry for every row in matches, because both binds index it by position; a row's
     * inner list may be shorter than its match list.
     */
    val matchTimings = mutableListOf<MutableList<FenveVik>>()

    /**
     * Bound to the main looper, so the timer's notify calls run on the UI thread.
     */
    val handler = Handler(Looper.getMainLooper())
    val timerTask = RefreshTask(this)

    companion object{
        val DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as MatchViewHolder
        val elapsedSec = (System.currentTimeMillis() - startTimeMillis) / 1000
        val timings = matchTimings[position]
        val matchList = matches[position]
        val listener = matchClickListener

        holder.items.forEachIndexed { index, item ->
            val match = matchList.getOrNull(index)
            // Slots past the end of this row's match list are hidden, so rows with fewer matches
            // can reuse the same holder.
            if (match == null) {
                item.root.visibility = View.GONE
            } else {
                item.root.visibility = View.VISIBLE
                // A fallback FenveVik is used when this row has fewer timings than matches.
                val timing = timings.getOrElse(index) { FenveVik(-1, 5400L) }

                val startTime = match.startTime
                item.startTime.text = if (startTime != null) k_2.u0(startTime, " ") else ""
                item.matchDay.text = match.matchDay ?: ""
                item.homeName.text = match.homeName ?: ""
                item.awayName.text = match.awayName ?: ""
                item.homeScore.text = match.homeScore ?: "-"
                item.awayScore.text = match.awayScore ?: "-"
                item.elapsedTime.text = MatchItemHolder.formatElapsed(timing, elapsedSec)

                MatchItemHolder.loadLogo(item.homeLogo, match.homeLogo)
                MatchItemHolder.loadLogo(item.awayLogo, match.awayLogo)

                // Kind 0 makes the click pass this match's url to matchClickListener.
                item.root.setOnClickListener(MatchClickHandler(0, listener, match))
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        holder as MatchViewHolder
        // Only the first payload is checked; any other payload falls back to super, which runs the
        // full bind.
        if (payloads.isNotEmpty() && payloads[0] == "timer_tick") {
            val elapsedSec = (System.currentTimeMillis() - startTimeMillis) / 1000
            val timings = matchTimings[position]
            // Slots without a timing keep their old text here, unlike the full bind, which uses a
            // fallback timing.
            holder.items.forEachIndexed { index, item ->
                timings.getOrNull(index)?.let { timing ->
                    item.elapsedTime.text = MatchItemHolder.formatElapsed(timing, elapsedSec)
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun getItemCount(): Int = matches.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_sports_list_item, parent, false)

        // Converts 10 dp to pixels, for example density 2.75 gives 27 px; the width line gives 918
        // px on a 1080 px wide screen.
        val marginEnd = (parent.context.resources.displayMetrics.density * 10).toInt()
        val layoutParams = RecyclerView.LayoutParams(
            (parent.context.resources.displayMetrics.widthPixels * 0.85f).toInt(),
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
        layoutParams.setMarginEnd(marginEnd)
        view.layoutParams = layoutParams

        return MatchViewHolder(view)
    }
}
