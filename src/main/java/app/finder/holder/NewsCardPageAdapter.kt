package app.finder.holder

import android.content.Context
import android.content.pm.PackageManager
import app.permission2.PermissionResultListener
import app.search.config2.SearchPrefs
import search.callback.SelectionListener

/**
 * The answer to a permission card's request (ExposureCardViewHolder.bindCard): the card's receiver
 * learns whether every permission asked for was granted, for the switch at [index]; a grant turns
 * on the source's stored switch [eventName] first, so the receiver's refresh finds the source on.
 */
class NewsCardPageAdapter(
    val index: Int,
    val reportType: Int,
    val eventReceiver: SelectionListener,
    val context: Context,
    val eventName: String,
    val permissions: Array<out String>
) : PermissionResultListener {
    override fun onRequestPermissionsResult(permissions: Array<String>?, grantResults: IntArray?, requested: Boolean) {
        val granted = grantResults != null && grantResults.isNotEmpty() &&
            grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        if (granted) SearchPrefs.putSwitch(eventName, true)
        eventReceiver.onSelectionChanged(index, granted)
    }
}
