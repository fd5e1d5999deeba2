/*
 * LinearLayoutManager that survives index errors during layout. smoothScrollToPosition goes
 * through the overridable y0 hook, and the final z0 starts a prepared PositionedSmoothScroller
 * towards its stored position.
 */
package com.mi.appfinder.ui.globalsearch.searchPage;

import app.dispatch.DispatchRunnable;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.PositionedSmoothScroller;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.thread2.ThreadPools;

public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    public WrapContentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            ThreadPools.mainHandler.execute(new DispatchRunnable(this, 17));
        }

    }

    /** Smooth scrolls go through y0, which subclasses override to pick their scroller (see z0). */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        y0(recyclerView, position);
    }

    public void y0(RecyclerView recyclerView, int position) {
        // The default scroll ignores the state argument and passes null.
        super.smoothScrollToPosition(recyclerView, null, position);
    }

    /** Starts scroller towards its target position. */
    public final void z0(PositionedSmoothScroller scroller) {
        scroller.setTargetPosition(scroller.position);
        startSmoothScroll(scroller);
    }

    public WrapContentLinearLayoutManager(int orientation, boolean reverseLayout) {
        super(null, orientation, reverseLayout);
    }
}
