package dialog

import android.content.DialogInterface
import logging.Logger

/**
 * Dismiss listener of the search screens' dialogs; kind 2 is the AI search disclaimer, whose
 * choice its buttons have already stored, so a dismiss is only logged.
 */
class DismissListener(private val kind: Int) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        Logger.debug("DismissListener", "dialog dismissed, kind=$kind")
    }
}
