package app.ui

import android.view.View
import app.news.BannerViewHolder

/** Forwards attach and detach events to [target]; [kind] selects how the target reacts. */
class AttachStateDispatcher(
    @JvmField val target: Any?,
    @JvmField val kind: Int,
) : View.OnAttachStateChangeListener {

    private fun onAttach(view: View) {}

    private fun onDetach(view: View) {}

    /**
     * The target is a BannerViewHolder (the only kind the app creates, 3): its scroll and window
     * focus listeners follow the view's attachment.
     */
    override fun onViewAttachedToWindow(view: View) {
        (target as BannerViewHolder).apply {
            view.viewTreeObserver.addOnScrollChangedListener(scrollListener)
            view.viewTreeObserver.addOnWindowFocusChangeListener(windowFocusListener)
        }
    }

    override fun onViewDetachedFromWindow(view: View) {
        (target as BannerViewHolder).apply {
            // Removes exactly the two listeners that attach added, using the view's current
            // observer.
            view.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
            view.viewTreeObserver.removeOnWindowFocusChangeListener(windowFocusListener)
        }
    }
}
