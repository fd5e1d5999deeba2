/*
 * A flow layout of history tags that is filled from a TagAdapter and tracks which positions are
 * selected. Assigning the adapter rebuilds every child. Each adapter view is wrapped in a TagView
 * that takes the click listener and, when the view brings no layout params, a wrap-content size
 * with margins from dimension resources. The adapter's pre-checked positions are checked and
 * copied into the selection set. Selection is saved and restored through a Bundle as a pipe-joined
 * string of positions. checkTagView dereferences the adapter with !!, so it throws until an
 * adapter is set.
 */
package com.mi.appfinder.ui.globalsearch.zeroPage.views.flowlayout

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.mi.appfinder.R
import tagflow.FlowBaseLayout
import tagflow.OnSelectListener
import tagflow.OnTagClickListener
import tagflow.TagAdapter
import tagflow.TagClickListener
import tagflow.TagView

open class HistoryFlowLayout(context: Context?, attrs: AttributeSet?) :
    FlowBaseLayout(context, attrs, 0) {

    companion object{
        /**
         * Used in init as the starting value of maxSelectCount, so the limit begins at 0.
         */
        const val defaultPosition = 0 //默认的选择项
    }

    /**
     * A HashSet, so duplicate positions collapse and insertion order is lost.
     */
    private val selectedPositions = HashSet<Int>() //选中的view 位置集合
    private var maxSelectCount = -1 //允许选中的最多数量

    var adapter: TagAdapter? = null
        set(adapter) {
            field = adapter
            // Assigning null stores it in the field and then throws a NullPointerException here.
            adapter!!
            val selectedList = this.selectedPositions
            // Clearing the set and removing the old views first keeps a new adapter from
            // inheriting the previous selection or children.
            selectedList.clear()
            this@HistoryFlowLayout.removeAllViews()
            val preCheckedList = adapter.checkedPositions
            for (i in 0 until (adapter.count)) {
                val tagView = adapter.getView(this@HistoryFlowLayout, i, adapter.getItem(i))
                val lp = tagView.getLayoutParams()
                val flowViewTagParent = TagView(context)
                // The inner view mirrors the wrapper's pressed and checked state, because only the
                // wrapper receives clicks.
                tagView.isDuplicateParentStateEnabled = true
                if (lp != null) {
                    flowViewTagParent.setLayoutParams(lp)
                } else {
                    val tfl_lp = MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                    tfl_lp.bottomMargin = itemBottomMargin
                    tfl_lp.setMarginEnd(itemEndMargin)
                    flowViewTagParent.setLayoutParams(tfl_lp)
                }
                // The inner view fills its wrapper, while the wrapper carries the item's size and
                // margins in the flow.
                tagView.setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT))
                flowViewTagParent.addView(tagView)
                addView(flowViewTagParent)
                if (preCheckedList.contains(i)) {
                    checkTagView(flowViewTagParent)
                }
                this.adapter!!.isItemChecked(i, adapter.getItem(i))
                // Making the inner view non-clickable lets taps reach the wrapper's listener,
                // which is bound to position i.
                tagView.setClickable(false)

                flowViewTagParent.setOnClickListener(TagClickListener(this@HistoryFlowLayout, flowViewTagParent, i))
            }
            // Added after the loop, so the set holds exactly the adapter's pre-checked positions.
            selectedList.addAll(preCheckedList)
        }
    private var tagClickListener: OnTagClickListener? = null

    val itemBottomMargin: Int

    val itemEndMargin: Int

    init {
        maxSelectCount = defaultPosition
        itemBottomMargin = this.getResources().getDimensionPixelSize(R.dimen.tagView_margin_bottom)
        itemEndMargin = this.getResources().getDimensionPixelSize(R.dimen.tagView_margin_end)
    }

    /**
     * check the tag
     */
    fun checkTagView(tagView: TagView?) {
        // Both the tag view and the adapter are dereferenced with !!, so a null argument or a
        // missing adapter throws.
        tagView!!.setChecked(true)
        val targetView = tagView.getTagView()
        adapter!!.onSelected(targetView)
    }

    /**
     * has no effect; the listener is ignored
     */
    fun setOnSelectListener(onSelectListener: OnSelectListener?) {
    }

    /**
     * set on tag click listener
     */
    fun setOnTagClickListener(onTagClickListener: OnTagClickListener?) {
        tagClickListener = onTagClickListener
    }



    val selectedList: Set<Int>
        get() = HashSet(selectedPositions)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val childCount = this.getChildCount()
        for (i in 0 until childCount) {
            val tagView = this.getChildAt(i) as TagView
            // A wrapper is hidden once its inner view is GONE, before the base measure runs. The
            // wrapper is never made visible again here.
            if (tagView.getVisibility() != View.GONE && tagView.getTagView()!!
                    .getVisibility() == View.GONE
            ) {
                tagView.setVisibility(View.GONE)
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is Bundle) {
            val bundle = state as Bundle
            // Holds the string written by onSaveInstanceState, for example "0|3|5".
            val mSelectPos = bundle.getString("key_choose_pos")
            if (!TextUtils.isEmpty(mSelectPos)) {
                // dropLastWhile removes trailing empty pieces, so "2|" gives only "2".
                val split = mSelectPos!!.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                for (pos in split) {
                    val index = Integer.parseInt(pos)
                    selectedPositions.add(index)
                    // getChildAt returns null for an out-of-range index; the position is then only
                    // recorded in the set and no view is checked.
                    val tagView = this.getChildAt(index) as TagView?
                    if (tagView != null) {
                        checkTagView(tagView)
                    }
                }
            }
            // The base state was stored under "key_default" and is unwrapped here.
            super.onRestoreInstanceState(bundle.getParcelable("key_default"))
            return
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    override fun onSaveInstanceState(): Parcelable? {

        val bundle = Bundle()
        bundle.putParcelable("key_default", super.onSaveInstanceState())
        // For example, the set {1,4} builds "1|4|", and trimming gives "1|4". An empty set stores
        // "".
        var mSelectPos = ""
        if (selectedPositions.size > 0) {
            for (key in selectedPositions) {
                mSelectPos += "$key|"
            }
            mSelectPos = mSelectPos.substring(0, mSelectPos.length - 1)
        }
        bundle.putString("key_choose_pos", mSelectPos)
        return bundle
    }

    fun setMaxSelectCount(count: Int) {
        // Lowering the limit below the current selection count clears every selection, not only
        // the extra ones.
        if (selectedPositions.size > count) {
            Log.w("TagFlowLayout",
                "you has already select more than $count views , so it will be clear .")
            selectedPositions.clear()
        }
        maxSelectCount = count
    }

    // Long-click listeners are ignored.
    override fun setOnLongClickListener(l: View.OnLongClickListener?) {
    }
}
