/*
 * A RecyclerView that hands every touch event to a caller-set listener before normal dispatch.
 */
package com.mi.appfinder.ui.globalsearch.searchPage.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

open class SearchResultRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs, 0) {
    /**
     * Must be assigned before the first touch, or dispatch throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onDispatchTouchListener :((ev: MotionEvent) -> Unit)
    final override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        onDispatchTouchListener.invoke(ev)
        return super.dispatchTouchEvent(ev)
    }
}
