package com.mi.ai.search.business.imageSearch.searchresult.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * The image search result page's bottom sheet: material's BottomSheetBehavior that keeps the
 * parent's height and its peek height after each layout, for the search bar that follows it, and
 * its one state callback.
 */
public class SearchResultBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
    public int parentHeight;
    public int peekHeight;
    public boolean peekHeightAuto;
    private BottomSheetCallback bottomSheetCallback;

    public SearchResultBottomSheetBehavior() {
    }

    public SearchResultBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The behavior of view, which must be a child of a CoordinatorLayout with this behavior. */
    @SuppressWarnings("unchecked")
    public static <V extends View> SearchResultBottomSheetBehavior<V> from(V view) {
        return (SearchResultBottomSheetBehavior<V>) ((CoordinatorLayout.LayoutParams) view.getLayoutParams()).getBehavior();
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull V child, int layoutDirection) {
        boolean handled = super.onLayoutChild(parent, child, layoutDirection);
        parentHeight = parent.getHeight();
        peekHeightAuto = getPeekHeight() == PEEK_HEIGHT_AUTO;
        peekHeight = getPeekHeight();
        return handled;
    }

    public BottomSheetCallback getBottomSheetCallback() {
        return bottomSheetCallback;
    }

    /** Replaces the state callback set here before (other added callbacks stay). */
    @Override
    public void setBottomSheetCallback(BottomSheetCallback callback) {
        if (bottomSheetCallback != null) {
            removeBottomSheetCallback(bottomSheetCallback);
        }
        bottomSheetCallback = callback;
        if (callback != null) {
            addBottomSheetCallback(callback);
        }
    }
}
