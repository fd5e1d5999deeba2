/*
 * Packs one of several deferred actions into a Runnable, chosen by type when run() executes. Type
 * 0 passes a native search result list and the flag to the shared search container view. Type 1
 * sets a toggle row's description from one of two strings chosen by the flag. Type 2 forwards
 * target, flag and argument to Mmddd.b. Any other type reapplies the external flash AE mode on a
 * FlashModeControl. target and argument must be of the classes the chosen branch casts them to.
 */
package app.finder.adapter

import app.search.animation.SearchContainerHolder
import app.search7.ToggleAdapter
import app.search7.ToggleViewHolder
import camera.CameraOperationException
import camera.capture.AeModeResultListener
import camera.capture.FlashModeControl
import com.mi.appfinder.ui.globalsearch.SearchContainerView
import com.xiaomi.miglobaladsdk.internal.Mdsdmmems.Mmddd
import concurrent.callbacks.Completer

class DispatchTask(
    @JvmField val type: Int,
    @JvmField val target: Any?,
    @JvmField val argument: Any?,
    @JvmField val flag: Boolean
) : Runnable {

    /**
     * Shortcut for the toggle case: it fixes type 1, with the holder as target, the adapter as
     * argument and checked as flag.
     */
    constructor(viewHolder: ToggleViewHolder, adapter: ToggleAdapter, checked: Boolean) : this(1, viewHolder, adapter, checked)

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (type) {
            // Relies on SearchContainerHolder.containerView being a SearchContainerView when this
            // runs; the unchecked cast of argument is what the suppression covers.
            0 -> (SearchContainerHolder.containerView as SearchContainerView).setNativeSearchResult(argument as ArrayList<Any?>, flag)
            1 -> {
                val statusText = (target as ToggleViewHolder).description
                // The flag picks one of two string resources, so a checked and an unchecked toggle
                // show different text.
                val string = (argument as ToggleAdapter).context.getString(if (flag) 2131952893 else 2131952892)
                statusText.text = string
            }
            2 -> {
                val enabled = flag
                val value = argument as String?
                Mmddd.b(target as Mmddd, enabled, value)
            }
            else -> {
                val control = target as FlashModeControl
                val enabled = flag
                val completer = argument as Completer<*>
                val cameraControl = control.cameraControl
                val listener = control.aeModeListener
                // Drop the previous AE mode listener before registering a new one
                val resultListeners = cameraControl.sessionCallback.resultListeners
                resultListeners.remove(listener)
                control.externalFlashAeModeEnabled = enabled
                // When the control is not active, the completer fails at once, even though
                // externalFlashAeModeEnabled was already updated above.
                if (!control.active) {
                    completer.setException(CameraOperationException("Camera is not active."))
                } else {
                    // The session update id and the completer go to the new listener, which is
                    // stored on the control so that the next run can remove it first.
                    val sessionUpdateId = control.cameraControl.updateSessionConfig()
                    val aeModeListener = AeModeResultListener(control, sessionUpdateId, completer)
                    control.aeModeListener = aeModeListener
                    control.cameraControl.addCaptureResultListener(aeModeListener)
                }
            }
        }
    }
}
