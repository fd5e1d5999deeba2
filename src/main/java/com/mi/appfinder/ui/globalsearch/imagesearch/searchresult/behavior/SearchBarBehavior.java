/*
 * Keeps the search bar container riding just above the search result bottom sheet inside a
 * CoordinatorLayout. The anchor view is looked up and cached on layout. When the sheet moves, its
 * top edge is turned into a vertical translation for the anchor, clamped by a minimum derived from
 * the sheet's parent height, peek height and the anchor's height.
 */
package com.mi.appfinder.ui.globalsearch.imagesearch.searchresult.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.mi.appfinder.R;

import coordinator.ChildLayoutParams;
import coordinator.ViewBehavior;

public class SearchBarBehavior extends ViewBehavior {
    /**
     * Stays null until the first layout pass, so sheet movements before then are ignored.
     */
    public View anchorView;

    public SearchBarBehavior() {
    }

    public SearchBarBehavior(Context context, AttributeSet attrs) {
    }

    @Override
    public final boolean dependsOn(View parent, View child) {
        // Any LinearLayoutCompat counts as a dependency; onDependencyChanged then narrows this to
        // the result sheet by id.
        return child instanceof LinearLayoutCompat;
    }

    @Override
    public final boolean onLayoutChildView(CoordinatorLayout parent, View child, int layoutDirection) {
        if (anchorView == null) {
            anchorView = parent.findViewById(R.id.search_bar_container);
        }
        return false;
    }

    @Override
    public final boolean onDependencyChanged(CoordinatorLayout parent, View child, View dependency) {
        if (dependency instanceof LinearLayoutCompat && dependency.getId() == R.id.ll_search_result_root && anchorView != null) {
            SearchResultBottomSheetBehavior behavior = SearchResultBottomSheetBehavior.from(dependency);
            // When peek height is auto, -1 is subtracted, so the result is parentHeight + 1. For
            // example, parentHeight 2000, peekHeight 600 and an anchor height of 150 give a
            // minimum of 1250.
            int min = behavior.parentHeight - (behavior.peekHeightAuto ? -1 : behavior.peekHeight);
            int anchorHeight = anchorView.getMeasuredHeight();
            min -= anchorHeight;
            ChildLayoutParams layoutParams = (ChildLayoutParams) anchorView.getLayoutParams();
            // This places the anchor's bottom margin right on the sheet's top. With top 1500,
            // height 150 and margin 20, it gives 1330, which stays; a top of 1300 gives 1130,
            // which is raised to the 1250 minimum.
            int realTracking = dependency.getTop() - anchorView.getHeight() - layoutParams.bottomMargin;
            // Follow the sheet's top edge, but never move above the lowest allowed position
            if (realTracking >= min) {
                anchorView.setTranslationY(realTracking);
            } else {
                anchorView.setTranslationY(min);
            }
        }
        return false;
    }


}
