/*
 * Holds the views of a match status row, looked up once at construction, and attaches touch
 * feedback. It has no bind method, so other code fills the views and reads the three status
 * labels.
 */
package app.news

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.feed.TouchFeedbackListener

class MatchStatusViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val logoView: ImageView = itemView.findViewById(R.id.iv_logo)
    val titleView: TextView = itemView.findViewById(R.id.tv_title)
    val subtitleView: TextView = itemView.findViewById(R.id.sub_title)
    val scoreView: TextView = itemView.findViewById(R.id.tv_score)
    val statusView: TextView = itemView.findViewById(R.id.tv_match_status)

    val liveLabel: String = "LIVE"
    val scheduledLabel: String = "SCHEDULED"
    val finishedLabel: String = "FINISHED"
    init {
        itemView.setOnTouchListener(TouchFeedbackListener(itemView, 8))
    }
}
