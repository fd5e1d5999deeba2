/*
 * Pins a search bar above a bottom sheet in a CoordinatorLayout. onLayoutChild looks the bar up
 * once and caches it. After that, each time a LinearLayoutCompat dependency changes, the sheet
 * child with the matching id moves the bar by translationY so it sits on the sheet's top. The bar
 * is held no higher than its position over the collapsed sheet.
 */
package com.mi.ai.search.business.imageSearch.searchresult.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class SearchBarBehavior extends CoordinatorLayout.Behavior<View> {
    public View searchBar;

    public SearchBarBehavior() {
    }

    public SearchBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // Any LinearLayoutCompat sibling counts as a dependency, not only the sheet.
        return dependency instanceof LinearLayoutCompat;
    }

    @Override
    public final boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        SearchResultBottomSheetBehavior searchResultBottomSheetBehavior;
        // Nothing happens until onLayoutChild has found the bar, or for a child that is not the
        // expected LinearLayoutCompat.
        if (!(child instanceof LinearLayoutCompat) || child.getId() != 2131427635 || this.searchBar == null) {
            return false;
        }
        searchResultBottomSheetBehavior = SearchResultBottomSheetBehavior.from(child);
        // With peekHeightAuto set, -1 is subtracted, giving parentHeight + 1.
        int sheetTop = searchResultBottomSheetBehavior.parentHeight - (searchResultBottomSheetBehavior.peekHeightAuto ? -1 : searchResultBottomSheetBehavior.peekHeight);
        // Follow the sheet's top, but never rise above the bar's position over the collapsed sheet.
        int measuredHeight = sheetTop - this.searchBar.getMeasuredHeight();
        // Throws ClassCastException unless the bar's parent supplies CoordinatorLayout.LayoutParams.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) this.searchBar.getLayoutParams();
        int top = child.getTop() - this.searchBar.getHeight();
        int bottomMargin = layoutParams.bottomMargin;
        // Translation is the larger of the two values. For example, parentHeight 2000, peekHeight
        // 600 and bar height 120 give a clamp of 1280. A sheet top of 1500 with margin 20 gives
        // 1360, which wins. A sheet dragged up to 800 gives 660, so the bar stays at 1280.
        if (top - bottomMargin >= measuredHeight) {
            this.searchBar.setTranslationY(top - bottomMargin);
            return false;
        }
        this.searchBar.setTranslationY(measuredHeight);
        return false;
    }

    @Override
    public final boolean onLayoutChild(CoordinatorLayout coordinatorLayout, View child, int layoutDirection) {
        if (this.searchBar == null) {
            // findViewById can return null; the lookup then repeats on the next layout pass.
            // Returning false leaves the child's own layout to CoordinatorLayout.
            this.searchBar = coordinatorLayout.findViewById(2131427903);
        }
        return false;
    }
}
