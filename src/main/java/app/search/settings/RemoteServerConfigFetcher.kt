package app.search.settings

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/**
 * The buttons of the search settings' permission dialog, by kind: 0 opens this app's page in the
 * system settings, where the permission is granted; 1 closes the dialog.
 */
class RemoteServerConfigFetcher(private val fragment: SearchSettingsFragment, private val kind: Int) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (kind == 0) {
            val context = fragment.context ?: return
            fragment.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
            )
        }
        dialog.dismiss()
    }
}
