/*
 * Vertical list layout manager whose smooth scrolls use an IndexManager scroller. It overrides the
 * y0 hook that WrapContentLinearLayoutManager routes smoothScrollToPosition through.
 */
package com.mi.appfinder.ui.globalsearch.searchPage;

import app.finder.adapter.IndexManager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.PositionedSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class TopLayoutManager extends WrapContentLinearLayoutManager {
    public TopLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public final void y0(RecyclerView recyclerView, int position) {
        // The position must be stored on the scroller before z0, because z0 reads
        // scroller.position as the target.
        PositionedSmoothScroller linearSmoothScroller = new IndexManager(recyclerView.getContext(), 0);
        linearSmoothScroller.position = position;
        z0(linearSmoothScroller);
    }

    public TopLayoutManager(int orientation, boolean reverseLayout) {
        super(orientation, reverseLayout);
    }
}
