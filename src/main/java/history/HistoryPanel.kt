/*
 * Holds the history panel's view references and edit state, which HistoryAdapter and both click
 * listeners read and change. The view fields start null and every use goes through safe calls, so
 * an unset view is silently skipped. Construction subscribes to the view model's page state.
 * exitEditMode undoes the switch made by HistoryActionListener. updateHistoryList sorts a new
 * list, pushes it into the adapter, toggles the empty view and optionally scrolls.
 */
package history

import android.content.Context
import android.provider.Settings
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.fenvevik.DispatchingFunction
import com.mi.ai.search.R
import com.mi.ai.search.business.answers.AlteFenViewModel
import com.mi.ai.search.business.answers.CallbackAdapter
import com.mi.ai.search.business.answers.bean.AlteFenBean
import sorting.SelectorFunction

class HistoryPanel(
    val context: Context,
    val historyStub: ViewStub,
    val viewModel: AlteFenViewModel
) {
    var contentView: View? = null
    @JvmField
    var recyclerView: RecyclerView? = null
    var deleteBar: View? = null
    var moreBar: View? = null
    var clearButton: ImageView? = null
    var clearText: TextView? = null
    var emptyStateView: View? = null
    var emptyView: View? = null
    var moreIcon: ImageView? = null
    var titleText: TextView? = null
    var selectIcon: ImageView? = null

    var adapter: HistoryAdapter? = null
    var editMode = false

    @JvmField
    var pendingFlag = false
    @JvmField
    var pendingScrollX = 0
    @JvmField
    var pendingScrollY = 0

    /**
     * The observer is tied to the context's lifecycle, so page state updates stop once that owner
     * is destroyed.
     */
    init {
        // context must be a LifecycleOwner, or this cast throws during construction.
        viewModel.pageState.observe(context as LifecycleOwner, CallbackAdapter(2, DispatchingFunction(this, 23)))
    }

    /**
     * Evaluated once at construction as the system navigation bar height in pixels, or 0 when the
     * dimen is missing or the hide_gesture_line setting is nonzero.
     */
    val navBarHeight: Int = run {
        val resId = context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        if (resId > 0 && Settings.Global.getInt(context.contentResolver, "hide_gesture_line", 0) == 0) {
            context.resources.getDimensionPixelSize(resId)
        } else 0
    }

    fun exitEditMode() {
        editMode = false
        selectIcon?.setImageResource(R.drawable.ic_history_select_all)
        moreIcon?.setImageResource(R.drawable.ic_more)
        
        // The flag is cleared before clearSelection refreshes, so rows rebind without the select
        // icon and their selections report 0.
        adapter?.let {
            it.inEditMode = false
            it.clearSelection()
            it.notifyDataSetChanged()
        }

        val title = context.resources.getString(R.string.history_title)
        titleText?.text = title
        
        deleteBar?.visibility = View.GONE
        moreBar?.visibility = View.GONE
    }

    fun updateHistoryList(list: ArrayList<AlteFenBean>?, x: Int, y: Int) {
        // Starts as an empty list so the adapter is cleared when list is null or empty.
        var safeList: List<AlteFenBean> = ArrayList()
        
        if (!list.isNullOrEmpty()) {
            emptyView?.visibility = View.GONE
            selectIcon?.visibility = View.VISIBLE
            // sortedWith returns a new list, so the caller's list keeps its order.
            safeList = list.sortedWith(SelectorFunction(25)).toMutableList()
        } else {
            emptyView?.visibility = View.VISIBLE
            selectIcon?.visibility = View.INVISIBLE
        }

        adapter?.setItems(safeList)
        
        // x is a row position and y a pixel offset from the top; a negative x, as the clear path
        // passes, skips scrolling.
        if (x >= 0) {
            // Only a LinearLayoutManager offers the offset scroll; any other manager is skipped.
            val layoutManager = recyclerView?.layoutManager as? LinearLayoutManager
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(x, y)
            }
        }
    }
}
