/*
 * Makes a selectable chip in the search bar whose selected field drives the activated state of the
 * chip, its label and its icon. toggle also moves focus on the owning SearchBar's input, taking
 * focus when the chip turns off and clearing it when the chip turns on. setSelected and dismiss go
 * through toggle, while setVisibility(GONE) resets the state without touching focus.
 */
package com.mi.appfinder.ui.globalsearch.searchBar;


import app.dispatch2.MultiTypeDispatcher;

import app.overlay.SearchUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

public class DirectedSearchTypeView extends LinearLayout implements View.OnClickListener {


    public boolean selected = false;
    public MultiTypeDispatcher focusListener;
    public AppCompatImageView icon;
    /**
     * Assigned by SearchBar.onFinishInflate; toggle and setVisibility(GONE) dereference both, so
     * they must be set first.
     */
    public AppCompatTextView label;

    public DirectedSearchTypeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0, 0);

        int padding = SearchUtils.dpToPx(5.5f, context);
        setPadding(padding, padding, padding, padding);

        setBackgroundResource(R.drawable.type_rounded_background);
    }

    public final void toggle() {
        boolean wasSelected = selected;
        selected = !wasSelected;

        if (focusListener != null) {
            // the listener carries the owning search bar; move focus on its input
            SearchBar searchBar = (SearchBar) focusListener.owner;
            if (wasSelected) {
                searchBar.input.requestFocus();
            } else {
                searchBar.input.clearFocus();
            }
        }

        if (selected) {
            setActivated(true);
            label.setActivated(true);
            icon.setActivated(true);
        } else {
            setActivated(false);
            label.setActivated(false);
            icon.setActivated(false);
        }
    }

    @Override
    public final boolean isSelected() {
        return selected;
    }

    @Override
    public final void onClick(View v) {
        toggle();
    }

    /** Whether the chip is chosen; the search bar drops it when its input takes focus. */
    public final boolean isShowing() {
        return selected;
    }

    public final boolean getTagSelected() {
        return selected;
    }

    public final void dismiss() {
        if (selected) {
            toggle();
        }
    }

    public final void hide() {
        setVisibility(View.GONE);
    }

    public void setOnFocusChangeListener(MultiTypeDispatcher focusListener) {
        this.focusListener = focusListener;
    }

    @Override
    public void setSelected(boolean selected) {
        // Pre-sets the opposite value so toggle lands on the requested one. For example,
        // setSelected(true) stores false, then toggle turns it true, clears the input's focus and
        // activates the views.
        this.selected = !selected;
        toggle();
    }

    @Override
    public void setVisibility(int visibility) {
        // Hiding drops the selection directly, so no focus change runs.
        if (visibility == View.GONE) {
            selected = false;
            setActivated(false);
            label.setActivated(false);
            icon.setActivated(false);
        }
        super.setVisibility(visibility);
    }
}
