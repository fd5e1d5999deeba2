/*
 * Adds and removes view-tree and accessibility listeners as a view attaches to or detaches from
 * its window, with kind choosing the target. Kind 0 manages a touch-exploration listener on the
 * adapter's AccessibilityManager. Kinds 1 and 2 do nothing on attach; on detach they drop a global
 * layout listener and then unregister this dispatcher. Other kinds add scroll and window-focus
 * listeners on attach and remove the same instances on detach. onAttach and onDetach are empty and
 * never called here.
 */
package app.ui

import android.view.View
import app.news.BannerViewHolder
import app.search.config2.TouchExplorationListener
import menu.LayoutHolder
import menu.ObserverHolder

/** Forwards attach and detach events to [target]; [kind] selects how the target reacts. */
class AttachStateDispatcher(
    @JvmField val target: Any?,
    @JvmField val kind: Int,
) : View.OnAttachStateChangeListener {

    private fun onAttach(view: View) {}

    private fun onDetach(view: View) {}

    override fun onViewAttachedToWindow(view: View) {
        when (kind) {
            0 -> (target as AppGridAdapter).apply {
                if (touchExplorationHandler != null) {
                    val manager = accessibilityManager
                    if (manager != null) {
                        // The listener is registered only while a handler, a manager and an
                        // attached adapter are all present.
                        if (isAttachedToWindow) {
                            val handler = touchExplorationHandler
                            manager.addTouchExplorationStateChangeListener(TouchExplorationListener(handler))
                        }
                    }
                }
            }
            1, 2 -> {}
            else -> (target as BannerViewHolder).apply {
                // Uses the tree observer the view has at attach time; detach removes the same
                // listener fields.
                view.viewTreeObserver.addOnScrollChangedListener(scrollListener)
                view.viewTreeObserver.addOnWindowFocusChangeListener(windowFocusListener)
            }
        }
    }

    override fun onViewDetachedFromWindow(view: View) {
        when (kind) {
            0 -> (target as AppGridAdapter).apply {
                val handler = touchExplorationHandler
                if (handler != null) {
                    val manager = accessibilityManager
                    if (manager != null) {
                        manager.removeTouchExplorationStateChangeListener(TouchExplorationListener(handler))
                    }
                }
            }
            1 -> (target as LayoutHolder).apply {
                val observer = treeObserver
                if (observer != null) {
                    // A ViewTreeObserver that is no longer alive throws IllegalStateException when
                    // used, so the stored one is replaced by the view's current observer before
                    // the removal.
                    if (!observer.isAlive) {
                        treeObserver = view.viewTreeObserver
                    }
                    treeObserver!!.removeGlobalOnLayoutListener(globalLayoutListener)
                }
                // Removing this dispatcher makes the cleanup run once, on the first detach.
                view.removeOnAttachStateChangeListener(this@AttachStateDispatcher)
            }
            // Same cleanup as kind 1, applied to an ObserverHolder.
            2 -> (target as ObserverHolder).apply {
                val observer = treeObserver
                if (observer != null) {
                    if (!observer.isAlive) {
                        treeObserver = view.viewTreeObserver
                    }
                    treeObserver!!.removeGlobalOnLayoutListener(globalLayoutListener)
                }
                view.removeOnAttachStateChangeListener(this@AttachStateDispatcher)
            }
            else -> (target as BannerViewHolder).apply {
                view.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
                view.viewTreeObserver.removeOnWindowFocusChangeListener(windowFocusListener)
            }
        }
    }
}
