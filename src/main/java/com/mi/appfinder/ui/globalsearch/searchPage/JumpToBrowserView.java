/*
 * Row that shows a formatted jump-to-browser line with an arrow icon. onFinishInflate looks up
 * both children, sets the arrow image and installs a click listener. setJumpToBrowserText then
 * stores the text and formats it into a string resource for display.
 */
package com.mi.appfinder.ui.globalsearch.searchPage;

import app.memory.ActionClickListener;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class JumpToBrowserView extends RelativeLayout {
    public String jumpToBrowserText;
    public TextView jumpText;
    public ImageView arrowIcon;
    public static final int DEFAULT_STATE = 0;

    public JumpToBrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        this.jumpText = (TextView) this.findViewById(2131428660);
        this.arrowIcon = (ImageView) this.findViewById(2131427652);
        this.getContext().getResources().getDimensionPixelSize(2131165500);
        this.arrowIcon.setImageResource(2131231116);
        this.setOnClickListener(new ActionClickListener(this, 5));
    }

    public void setJumpToBrowserText(@NonNull String text) {
        this.jumpToBrowserText = text;
        // jumpText is assigned in onFinishInflate, so calling this before inflation finishes
        // throws NullPointerException; the text fills the resource's format argument.
        this.jumpText.setText(this.getContext().getString(2131951887, text));
    }
}
