package holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A result card's holder whose view the card tracker follows while it is on screen.
 */
abstract class TrackableHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    open fun trackedView(): View = itemView
}
