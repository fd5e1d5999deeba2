/*
 * A single click listener serves two controls, chosen by actionType: 0 is the clear button and any
 * other value is the select icon. The clear path gathers the selected beans from the adapter. Only
 * when there are some does it show a confirmation dialog, whose positive button hands them to
 * ClearHistoryConfirmListener. The other path first switches the panel and adapter into edit mode,
 * and on later clicks toggles selection of every row.
 */
package history

import android.view.View
import com.mi.ai.search.R
import com.mi.ai.search.business.answers.bean.AlteFenBean
import com.xiaomi.debug.DialogActionListener
import miuix.appcompat.app.AlertDialogBuilder

class HistoryActionListener(
    val panel: HistoryPanel,
    val actionType: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (actionType) {
            0 -> { // "Clear" button: asks before deleting the selected items
                val beansToDelete = ArrayList<AlteFenBean>()
                
                // filterTo appends into beansToDelete, so a null adapter or list leaves it empty
                // and no dialog is shown.
                panel.adapter?.dataList?.filterTo(beansToDelete) { it.selected }
                
                if (beansToDelete.isNotEmpty()) {
                    val itemCount = beansToDelete.size
                    val builder = AlertDialogBuilder(panel.context)
                    builder.r(R.string.clear_history_title)
                    // itemCount is both the plural selector and the format argument; for example,
                    // 3 picks the plural form for three and puts 3 into the text.
                    builder.h(panel.context.resources.getQuantityString(R.plurals.clear_history_message, itemCount, itemCount))
                    builder.n(R.string.clear_confirm, ClearHistoryConfirmListener(itemCount, panel, beansToDelete))
                    builder.j(R.string.clear_cancel, DialogActionListener(3))
                    builder.a().show()
                }
            }
            else -> { // Enters edit mode, or toggles "Select All" while editing
                if (panel.editMode) {
                    // The icon's selected state serves as the all-selected flag, so a second click
                    // deselects everything through clearSelection, which reports 0.
                    if (panel.selectIcon?.isSelected == true) {
                        panel.selectIcon?.isSelected = false
                        panel.adapter?.clearSelection()
                    } else {
                        panel.selectIcon?.isSelected = true
                        panel.adapter?.let {
                            it.dataList.forEach { item -> item.selected = true }
                            // Reports the full list size as the selection count, which mirrors
                            // clearSelection reporting 0.
                            it.selectionListener?.invoke(it.dataList.size)
                            it.notifyDataSetChanged()
                        }
                    }
                } else {
                    // editMode is set first so the next click on this icon takes the select-all
                    // branch instead.
                    panel.editMode = true
                    panel.selectIcon?.setImageResource(R.drawable.ic_history_select_all_active)
                    panel.adapter?.let {
                        it.inEditMode = true
                        it.notifyDataSetChanged()
                    }
                    val title = panel.context.resources.getString(R.string.history_title_edit)
                    panel.titleText?.text = title
                    panel.deleteBar?.visibility = View.VISIBLE
                    panel.moreBar?.visibility = View.VISIBLE
                    panel.moreIcon?.setImageResource(R.drawable.ic_more_active)
                    // Both clear controls start disabled because no item is selected at the moment
                    // edit mode begins.
                    panel.clearButton?.isEnabled = false
                    panel.clearText?.isEnabled = false
                }
            }
        }
    }
}
