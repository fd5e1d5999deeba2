/*
 * Looks up the row's five views once when the holder is created so each bind reuses them; the
 * description field reads the view with id summary.
 */
package app.search7

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import miuix.slidingwidget.widget.SlidingSwitch

class ToggleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val icon: ImageView = view.findViewById(R.id.icon)
    val title: TextView = view.findViewById(R.id.title)
    val description: TextView = view.findViewById(R.id.summary)
    val toggleSwitch: SlidingSwitch = view.findViewById(R.id.sliding_switch)
    val statusIcon: ImageView = view.findViewById(R.id.status_icon)
}
