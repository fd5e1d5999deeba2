package app.feed

import android.view.View
import android.widget.LinearLayout
import kotlin.jvm.internal.Ref

/** A long press on a history entry turns on the row's delete mode, like its edit button. */
class TopAppLongClickListener(
    val deleteMode: Ref.BooleanRef,
    val doneView: View,
    val container: LinearLayout?
) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        deleteMode.element = true
        doneView.visibility = View.VISIBLE
        return true
    }
}
