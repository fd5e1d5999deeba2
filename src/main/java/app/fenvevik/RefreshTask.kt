/*
 * A Runnable whose action depends on type, acting on a weakly held object so that a pending post
 * does not keep it alive. Type 0 drives MatchAdapter's once-a-second elapsed-time refresh.
 */
package app.fenvevik

import miuix.androidbasewidget.widget.SeekBar
import miuix.appcompat.app.EdgeToEdgeActivity

import java.lang.ref.WeakReference

class RefreshTask : Runnable {
    val type: Int
    /**
     * Types 0 and 1 use !!, so with the Int constructor ref must be set before run, or it throws.
     */
    var ref: WeakReference<*>? = null

    constructor(type: Int) {
        this.type = type
    }

    constructor(adapter: MatchAdapter) : this(0) {
        ref = WeakReference(adapter)
    }

    override fun run() {
        when (this.type) {
            0 -> {
                (ref!!.get() as MatchAdapter?)?.let {
                    // Reschedules only while the adapter is still reachable; once it is collected,
                    // the loop stops.
                    it.notifyItemRangeChanged(0, it.matches.size, "timer_tick")
                    it.handler.postDelayed(this, 1000)
                }
            }
            1 -> {
                (ref!!.get() as EdgeToEdgeActivity?)?.m()
            }
            else -> {
                (ref?.get() as SeekBar?)?.c()
            }
        }
    }
}
