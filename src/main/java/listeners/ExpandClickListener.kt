package listeners

import android.view.View
import android.widget.LinearLayout
import app.feed.ZeroPageListAdapter
import kotlin.jvm.internal.Ref

/**
 * The zero page history row's edit button: turns on delete mode (a tap on an entry then deletes
 * it, see LanguageItemClickListener) and shows the button that ends it.
 */
class ExpandClickListener(
    val deleteMode: Ref.BooleanRef,
    val adapter: ZeroPageListAdapter,
    val doneView: View,
    val container: LinearLayout?,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        deleteMode.element = true
        doneView.visibility = View.VISIBLE
    }
}
