package app.search.settings

import android.content.DialogInterface

/**
 * The dismiss listener of the search settings' permission dialog (kind 0). Nothing is undone
 * here: a scope choice still pending is settled by the fragment's next onResume.
 */
class AdResultListener(private val kind: Int) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {}
}
