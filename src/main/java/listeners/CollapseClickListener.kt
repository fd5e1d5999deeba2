package listeners

import android.view.View
import android.widget.LinearLayout
import kotlin.jvm.internal.Ref

/** The zero page history row's done button: ends delete mode and hides itself. */
class CollapseClickListener(
    val deleteMode: Ref.BooleanRef,
    val doneView: View,
    val container: LinearLayout?,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        deleteMode.element = false
        doneView.visibility = View.GONE
    }
}
