package prefs

import androidx.recyclerview.widget.RecyclerView
import app.delegate.CardBinder

/**
 * Highlights the card at position once the scroll to it has stopped, then removes itself. The
 * item animator is kept in savedItemAnimator and removed, so the highlight does not animate.
 */
class CardScrollRunnable(private val binder: CardBinder, private val position: Int) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            return
        }
        recyclerView.removeOnScrollListener(this)
        binder.selectedPosition = position
        binder.recyclerView?.let {
            binder.savedItemAnimator = it.itemAnimator
            it.itemAnimator = null
        }
        binder.notifyItemChanged(position)
    }
}
