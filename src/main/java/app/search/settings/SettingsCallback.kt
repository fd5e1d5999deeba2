package app.search.settings

import android.content.DialogInterface
import app.search.config2.SearchPrefs

/**
 * The hint guide dialog's dismiss listener: once dismissed, the guide is not shown again.
 */
class SettingsCallback(private val kind: Int) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        SearchPrefs.putSwitch("hint_guide_dialog_need_show", false)
    }
}
