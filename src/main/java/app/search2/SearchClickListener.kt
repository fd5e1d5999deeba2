package app.search2

import android.view.View
import com.mi.appfinder.ui.globalsearch.SearchContainerView

/**
 * The search bar's buttons: kind 0 clears the input, 1 opens the AI answer for the typed text and
 * any other kind opens image search (asking for the camera first).
 */
class SearchClickListener(private val container: SearchContainerView, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> container.searchBar.input.setText("")
            1 -> container.onAiAnswerClick(view)
            else -> container.requestCameraPermission()
        }
    }
}
