/*
 * Holds the views of one match slot, found inside parent by viewResId. It also supplies the shared
 * helpers MatchAdapter uses to format a slot's running time and load team logos with Glide.
 */
package app.fenvevik

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide

import kotlin.math.min

class MatchItemHolder(parent: View, viewResId: Int, ) {
    val root: View = parent.findViewById(viewResId)
    val startTime: TextView = root.findViewById(R.id.match_start_time)
    val matchDay: TextView = root.findViewById(R.id.match_day)
    val homeLogo: ImageView = root.findViewById(R.id.home_logo)
    val homeName: TextView = root.findViewById(R.id.home_name)
    val awayLogo: ImageView = root.findViewById(R.id.away_logo)
    val awayName: TextView = root.findViewById(R.id.away_name)
    val homeScore: TextView = root.findViewById(R.id.home_score)
    val awayScore: TextView = root.findViewById(R.id.away_score)
    val elapsedTime: TextView = root.findViewById(R.id.elapsed_time)

    companion object {
        // Returns mm:ss of initialElapsed plus elapsedSec, capped at maxSeconds, and "00:00" for
        // any negative start. For example 120 + 45 gives "02:45", and with a cap of 3000 a sum of
        // 3100 gives "50:00", since minutes never wrap at 60.
        @JvmStatic
        fun formatElapsed(timing: FenveVik, elapsedSec: Long): String {
            val initial = timing.initialElapsed
            if (initial < 0) {
                return "00:00"
            }
            val totalSec = min(initial + elapsedSec, timing.maxSeconds)
            val min = totalSec / 60
            val sec = totalSec % 60
            return String.format("%02d:%02d", min, sec)
        }

        // An empty or null url hides the view and clears Glide, so a recycled ImageView neither
        // keeps an old logo nor receives an earlier load.
        @JvmStatic
        fun loadLogo(imageView: ImageView, url: String?) {
            if (!url.isNullOrEmpty()) {
                imageView.visibility = View.VISIBLE
                Glide.with(imageView)
                    .load(url)
                    .c()
                    .into(imageView)
            } else {
                imageView.visibility = View.GONE
                val d = Glide.with(imageView)
                d.clear(imageView)
            }
        }
    }
}
