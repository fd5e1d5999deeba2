/*
 * Binds the inner row of the search bar once inflation finishes: its icon, text input, completion
 * text and clear view. It then tints the icon and colours the input. SearchBar reaches these views
 * through the getters, for example getInput and getClear. Because a child's onFinishInflate runs
 * before its parent's, SearchBar.applyTheme later replaces the background set here and sets the
 * same input colours again.
 */
package com.mi.appfinder.ui.globalsearch.searchBar;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import app.memory.ActionClickListener;

public class SearchBarDrawerLayout extends RelativeLayout {


    public static final int INITIAL_STATE;
    public final Context context;
    public int pendingFlags;
    public long lastTimestamp;

    public TextView completeTextView;
    public ImageView icon;
    public ExtendedEditText input;
    public AppCompatImageView clear;

    public SearchBarDrawerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    public AppCompatImageView getClear() {
        return clear;
    }

    public TextView getCompleteTextView() {
        return completeTextView;
    }

    public ImageView getIcon() {
        return icon;
    }

    public ExtendedEditText getInput() {
        return input;
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();

        icon = (ImageView) findViewById(R.id.icon);
        input = (ExtendedEditText) findViewById(R.id.text_input);
        completeTextView = (TextView) findViewById(R.id.complete_text_view);
        // The clear view is looked up by the search_icon id, the same id SearchBar uses for its
        // search icon.
        clear = (AppCompatImageView) findViewById(R.id.search_icon);
        // A colour state list lets the icon's tint follow the view's state instead of staying one
        // colour.
        icon.setImageTintList(ContextCompat.getColorStateList(context, R.color.search_mag_ic));

        input.setTextColor(getContext().getColor(R.color.global_search_input_text_color));
        input.setHintTextColor(getContext().getColor(R.color.global_search_input_hint_text_color));

        setBackgroundResource(R.drawable.search_mask_display_with_point);

        icon.setOnClickListener(new ActionClickListener(this, 3));
    }

    @Override
    public final boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    static {
        INITIAL_STATE = 0;
    }

}
