package io.branch.search.internal.workflow.debugOptions

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

/**
 * Custom dialog class that adds a hook for window focus changed listeners which we'll use in the [DebugUi] to
 * finish [DebugUi] when the [DebugDialog] loses focus.
 */
internal class DebugDialog(
    context: Context,
    cancelable: Boolean,
    cancelListener: DialogInterface.OnCancelListener?,
    onWindowFocusChangedListener: (hasFocus: Boolean) -> Unit
) : AlertDialog(context, cancelable, cancelListener) {
    // Store the listener function to be called later
    private val focusListener = onWindowFocusChangedListener

    /**
     * Forwards both gains and losses of focus, before the default handling runs.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // Call the listener function
        focusListener(hasFocus)
        super.onWindowFocusChanged(hasFocus)
    }
}
