/*
 * A wrapping row layout of chips where only one chip can be selected. Each added child gets a
 * click listener that calls setChecked. setChecked restyles the child's label, updates checkedId
 * and then reports checkedId to onCheckedStateChangeListener. onMeasure works out the group's own
 * size by packing children into rows, using the itemSpacing and lineSpacing copied from the 12dp
 * spacing set in init. Removing the checked child clears the selection and reports NO_ID. Every
 * child must contain a TextView with id f_g_t_c_e_t, and selection compares chips by view id.
 */
package com.mi.appfinder.ui.globalsearch.zeroPage.game

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.internal.FlowLayout
import app.overlay.dpToPx
import kotlin.jvm.JvmOverloads
import kotlin.math.max

class FlowChipGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,

    ) : FlowLayout(context, attrs, 0) {

    /**
     * Receives checkedId after every setChecked call, even when it has not changed, and NO_ID when
     * the checked child is removed.
     */
    var onCheckedStateChangeListener: ((checkedId: Int) -> Unit)? = null

    /**
     * Copied into itemSpacing only in init, so assigning it later does not change the gaps.
     */
    var horizontalSpacing = 0
    var verticalSpacing = 0
    var maxLines = 0
    /**
     * Id of the selected chip, or View.NO_ID when no chip is selected.
     */
    private var checkedId = View.NO_ID

    init {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {

        context.resources.getDimensionPixelSize(2131165525)
        context.resources.getDimensionPixelSize(2131165524)

        horizontalSpacing = dpToPx(12)
        verticalSpacing = dpToPx(12)
        maxLines = Int.MAX_VALUE
        checkedId = View.NO_ID

        // FlowLayout places the chips with the same gaps.
        itemSpacing = horizontalSpacing
        lineSpacing = verticalSpacing

        // Lets children draw into the padding area.
        clipToPadding = false

        // Lets FlowLayout wrap chips onto further rows.
        isSingleLine = false

    }

    /**
     * 设置chip被点击后的逻辑
     */
    private fun setupChildSelectionHandling(child: View) {
        child.setOnClickListener {
            val id = child.id
            // Passes false only when this chip is already checked, which leaves it selected, so a
            // click never deselects a chip.
            setChecked(child, id != checkedId)
        }
    }

    /**
     * 根据新的选中状态更新chip样式，并回调选中项
     */
    fun setChecked(clickedChild: View, newCheckedState: Boolean) {
        val clickedId = clickedChild.id
        if (newCheckedState) {
            // selection

            // 1.更新所有可见chip的样式，只有被点击的为选中状态
            for (index in 0 until childCount) {
                val child = getChildAt(index)
                // Gone chips are skipped and keep whatever style they had before.
                if (child.visibility == GONE) {
                    continue
                }

                val childId = child.id
                // Any visible children that share the clicked id are all styled as checked.
                applyChipStyle(child, childId == clickedId)
            }

            // 2.标记此chip为选中状态
            checkedId = clickedId
        } else {
            // unselection

            // 1.当前是选中状态
            if (clickedId == checkedId) {
                // 保持选定状态
                applyChipStyle(clickedChild, true)

                checkedId = clickedId
            } else {
                // 2.当前是未选中状态
                applyChipStyle(clickedChild, false)

                // The click handler never reaches this branch, so it runs only when setChecked is
                // called directly with false for an unchecked chip.
                checkedId = View.NO_ID
            }
        }

        if (onCheckedStateChangeListener != null) {
            onCheckedStateChangeListener?.invoke(checkedId)
        }
    }

    fun applyChipStyle(child: View, isChecked: Boolean) {
        // Would throw if the child has no such TextView, because the null result is dereferenced.
        val label = child.findViewById<TextView>(R.id.f_g_t_c_e_t)
        if (isChecked) {
            label.setTextColor(context.getColor(R.color.text_000000))
            label.typeface = resources.getFont(R.font.roboto_medium)
        } else {
            label.setTextColor(context.getColor(R.color.text_999999))
            label.typeface = resources.getFont(R.font.roboto_regular)
        }
    }


    /**
     * Only margin params are accepted because onMeasure casts each child's params to
     * MarginLayoutParams.
     */
    override fun checkLayoutParams(p: ViewGroup.LayoutParams?): Boolean {
        return p is ViewGroup.MarginLayoutParams
    }

    override fun generateDefaultLayoutParams(): ViewGroup.LayoutParams {
        return ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun generateLayoutParams(attrs: AttributeSet?): ViewGroup.LayoutParams {
        return ViewGroup.MarginLayoutParams(context, attrs)
    }

    /**
     * Packs children into rows left to right. Example: width 300, no padding, 36px gap and three
     * 100px chips. Row one grows to 100, then 236; the third chip needs 372, which is over 300, so
     * it starts a new row. The measured width becomes 236 and the height is the two row heights
     * plus lineSpacing.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        var childWidthSpec = MeasureSpec.getSize(widthMeasureSpec)
        // Each chip may be at most half the available width, or effectively unbounded when the
        // size is 0.
        childWidthSpec = MeasureSpec.makeMeasureSpec(if (childWidthSpec > 0) {
            childWidthSpec / 2
        } else {
            Int.MAX_VALUE
        }, MeasureSpec.AT_MOST)
        var widthMode = MeasureSpec.getMode(widthMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        var width = 0
        var height = 0

        var childTop = 0

        var currentRowMaxWidth = 0
        var currentRowMaxHeight = 0

        var totalChildWidth = 0

        val maxChildWidth = widthSize - paddingLeft - paddingRight

        val childCount = childCount
        for (index in 0 until childCount) {

            val child = getChildAt(index)
            if (child.visibility != View.GONE) {
                measureChild(child, childWidthSpec, heightMeasureSpec)

                val lp = child.layoutParams as MarginLayoutParams
                val leftMargin = lp.leftMargin
                val rightMargin = lp.rightMargin
                val topMargin = lp.topMargin
                val bottomMargin = lp.bottomMargin

                val childWidth = child.measuredWidth + leftMargin + rightMargin
                val childHeight = child.measuredHeight + topMargin + bottomMargin

                // 判断是否需要换行
                val gap = if (totalChildWidth > 0) itemSpacing else 0
                if ((totalChildWidth + gap + childWidth) > maxChildWidth) {
                    // 记录已完成行占用的最大宽度
                    currentRowMaxWidth = max(currentRowMaxWidth, totalChildWidth)
                    // Moves down by the finished row's tallest child plus lineSpacing.
                    childTop += currentRowMaxHeight + lineSpacing

                    // 新的一行从此chip开始
                    totalChildWidth = childWidth

                    // 计算下一行的高度
                    currentRowMaxHeight = childHeight
                } else {
                    // 记录这一行占用的宽度
                    totalChildWidth += gap + childWidth

                    // 计算这一行的高度
                    currentRowMaxHeight = max(currentRowMaxHeight, childHeight)
                }
            }
        }

        // Accounts for the last row, which the loop never closes.
        currentRowMaxWidth = max(totalChildWidth, currentRowMaxWidth)
        // The last row adds its height with no trailing lineSpacing.
        childTop += currentRowMaxHeight

        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize
        } else {
            // The widest row plus padding, not clamped to an AT_MOST limit.
            width = paddingLeft + currentRowMaxWidth + paddingRight
        }

        // With EXACTLY the given height is kept; otherwise the height is the rows plus vertical
        // padding.
        if (heightMode != MeasureSpec.EXACTLY) {
            height = paddingTop + childTop + paddingBottom
            heightSize = height
        }

        setMeasuredDimension(width, heightSize)
    }

    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)

        child ?: return

        // Replaces any click listener the child already had.
        setupChildSelectionHandling(child)
    }

    override fun onViewRemoved(child: View?) {
        super.onViewRemoved(child)

        child ?: return


        // 1.如果此child，就是当前选中的chip，需要对选定项做处理
        if (child.id == checkedId) {
            checkedId = View.NO_ID

            // 回调最新变更
            onCheckedStateChangeListener?.invoke(View.NO_ID)
        }
    }

    fun getCheckedId(): Int {
        return checkedId
    }

    companion object {
        const val defaultValue = 0
    }
}
