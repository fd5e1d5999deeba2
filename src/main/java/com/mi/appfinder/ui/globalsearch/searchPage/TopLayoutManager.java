package com.mi.appfinder.ui.globalsearch.searchPage;

import app.finder.adapter.IndexManager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.G_2;
import androidx.recyclerview.widget.RecyclerView;

public class TopLayoutManager extends WrapContentLinearLayoutManager {
    public TopLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public final void y0(RecyclerView recyclerView, int position) {
        G_2 linearSmoothScroller = new IndexManager(recyclerView.getContext(), 0);
        linearSmoothScroller.a = position;
        z0(linearSmoothScroller);
    }

    public TopLayoutManager(int orientation, boolean reverseLayout) {
        super(orientation, reverseLayout);
    }
}
