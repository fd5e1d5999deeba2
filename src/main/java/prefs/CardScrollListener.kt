package prefs

import androidx.recyclerview.widget.RecyclerView
import app.delegate.CardBinder

/** Drops the highlighted card once the user starts dragging the list. */
class CardScrollListener(private val binder: CardBinder) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            binder.clearSelection()
        }
    }
}
