package app.attach

import android.view.View

/**
 * The attach listener that ViewFader (kind 2) puts on each view it animates: a view that leaves
 * the window has its running animations stopped.
 */
class AttachStateListener(private val kind: Int) : View.OnAttachStateChangeListener {

    override fun onViewAttachedToWindow(v: View) {}

    override fun onViewDetachedFromWindow(v: View) {
        if (kind == 2) {
            v.animate().cancel()
            v.clearAnimation()
        }
    }
}
