package com.mi.appfinder.ui.drawer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The finder drawer's result pane (R.id.finder_search_view_container): holds the result list that
 * FinderStateManager shows and hides by search state.
 */
public class FinderSearchView extends FrameLayout {
    public FinderSearchView(Context context) {
        super(context);
    }

    public FinderSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
