package storage

import android.content.Intent
import android.view.View
import com.mi.appfinder.ui.globalsearch.view.CleanView

/**
 * The storage card's buttons: kind 0 opens the system storage settings (target: the card's
 * holder), kind 1 cleans the cache (target: the card's CleanView) and shows the new usage.
 */
class StorageClickListener(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (kind == 0) {
            val holder = target as StorageViewHolder
            val intent = Intent("android.settings.INTERNAL_STORAGE_SETTINGS")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            holder.context.startActivity(intent)
        } else {
            val cleanView = target as CleanView
            cleanView.clearCacheManager.cleaning = true
            cleanView.updateCacheProgress(0, 0, true)
            cleanView.clearCacheManager.cleaning = false
        }
    }
}
