package cleaning

import android.view.View
import android.widget.TextView
import com.mi.appfinder.ui.globalsearch.view.CleanView
import listener.OnProgressChangedListener
import storage.StorageViewHolder

/** The memory ring's progress on the storage card: the percentage is shown, and the tip from 80 up. */
class CleanProgressListener(
    val holder: StorageViewHolder,
    val textView: TextView?,
    val tipView: View?,
    val cleanView: CleanView
) : OnProgressChangedListener {
    override fun onProgressChanged(progress: Int) {
        textView?.text = "$progress%"
        tipView?.visibility = if (progress >= 80) View.VISIBLE else View.GONE
    }
}
