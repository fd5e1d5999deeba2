/*
 * Lays out one TextView chip per name in a vertical column and draws the selected chip in the
 * selected color. A chip click selects with fromUser true, setSelectedIndex selects with fromUser
 * false, and both go through select.
 */
package com.mi.appfinder.ui.globalsearch.zeroPage.game

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.mi.appfinder.ui.R

/**
 * The category sheet's chips, one per name; one chip is selected at a time and the listener hears
 * (index, selected, fromUser) for the chip that gets selected.
 */
class ChipCloud @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    private var listener: ((Int, Boolean, Boolean) -> Unit)? = null

    init {
        orientation = VERTICAL
    }

    /**
     * Replaces every chip. The old selection is lost, and each new chip shows the unselected color
     * until a click or setSelectedIndex.
     */
    fun setChips(names: Array<String>) {
        removeAllViews()
        names.forEachIndexed { index, name ->
            val chip = TextView(context)
            chip.text = name
            chip.setTextColor(context.getColor(R.color.gs_subtab_unselected))
            chip.setOnClickListener { select(index, true) }
            addView(chip)
        }
    }

    fun setSelectedIndex(index: Int) = select(index, false)

    fun setListener(listener: (Int, Boolean, Boolean) -> Unit) {
        this.listener = listener
    }

    /**
     * An index outside the chips leaves none selected, yet the listener still hears it with
     * selected true.
     */
    private fun select(index: Int, fromUser: Boolean) {
        // Each child is cast to TextView, so only chips added by setChips may be children.
        for (i in 0 until childCount) {
            val chip = getChildAt(i) as TextView
            chip.isSelected = i == index
            chip.setTextColor(context.getColor(if (i == index) R.color.gs_subtab_selected else R.color.gs_subtab_unselected))
        }
        listener?.invoke(index, true, fromUser)
    }
}
