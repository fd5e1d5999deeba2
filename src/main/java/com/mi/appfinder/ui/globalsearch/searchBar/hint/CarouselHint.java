/*
 * Shows a single hint line over the search input and changes its text with a two-step slide.
 * hintOutAnim is the only animation with this class as its listener, so onAnimationEnd runs only
 * when the slide-out finishes. At that point it writes pendingHint into the text view and clears
 * it. If the hint is still meant to be visible, it also plays hintInAnim so the new text rises
 * into place. As a TextWatcher on the input, afterTextChanged hides the hint while the input has
 * text and shows it when the input is empty, recording the state in hintVisible, which gates the
 * slide-in.
 */
package com.mi.appfinder.ui.globalsearch.searchBar.hint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import logging.Logger;

public class CarouselHint extends FrameLayout implements TextWatcher, Animation.AnimationListener {
    public final TextView inputHintText;
    public final TranslateAnimation hintOutAnim;
    public final TranslateAnimation hintInAnim;
    public String pendingHint;
    /**
     * Written only by afterTextChanged and read by onAnimationEnd; starts true because the input
     * begins empty.
     */
    public boolean hintVisible = true;

    public CarouselHint(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        System.currentTimeMillis();
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_input_hint, null);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        inputHintText = findViewById(R.id.input_hint_text);

        // Moves the text from its own position up by half its own height, speeding up over 400 ms;
        // the listener makes its end trigger the text swap.
        hintOutAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -0.5f);
        hintOutAnim.setDuration(400);
        hintOutAnim.setInterpolator(new AccelerateInterpolator());
        hintOutAnim.setAnimationListener(this);

        // Starts 0.6 of its own height below and settles at its normal position, slowing down over
        // 400 ms; it has no listener, so nothing runs when it ends.
        hintInAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0.6f, Animation.RELATIVE_TO_SELF, 0);
        hintInAnim.setDuration(400);
        hintInAnim.setInterpolator(new DecelerateInterpolator());
    }

    public final void updateHint(String hint) {
        // A running slide is cleared first so the new text never appears part-way through an
        // offset; compound drawables and their padding are reset too, dropping any icon added by
        // setDrawableDirectly.
        inputHintText.clearAnimation();
        inputHintText.setCompoundDrawablePadding(0);
        inputHintText.setCompoundDrawables(null, null, null, null);

        inputHintText.setHint(hint);

        Logger.log("CarouselHint", "setHint hint = " + hint);
    }

    private void setDrawableDirectly(Bitmap bitmap) {
        // Puts the bitmap to the right of the hint, with the search_hint_right_margin dimension as
        // the gap.
        int compoundDrawableMargin = getContext().getResources().getDimensionPixelSize(R.dimen.search_hint_right_margin);
        inputHintText.setCompoundDrawablePadding(compoundDrawableMargin);

        Drawable drawable = new BitmapDrawable(this.getResources(), bitmap);
        int measuredHeight = inputHintText.getMeasuredHeight();
        // The drawable is a square whose side is the text view's measured height; before the view
        // is measured that height is 0 and the drawable has no size.
        drawable.setBounds(0, 0, measuredHeight, measuredHeight);
        inputHintText.setCompoundDrawables(null, null, drawable, null);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // TextUtils.isEmpty is true for both null and zero-length text, so clearing the input
        // brings the hint back.
        if (TextUtils.isEmpty(s)) {
            inputHintText.clearAnimation();
            inputHintText.setVisibility(View.VISIBLE);

            hintVisible = true;
        } else {
            inputHintText.clearAnimation();
            inputHintText.setVisibility(View.GONE);

            hintVisible = false;
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        //当hintOutAnim结束
        updateHint(pendingHint);
        // If text was typed during the slide-out, the new hint is still set but stays GONE with no
        // slide-in.
        if (hintVisible) {
            Logger.trace("CarouselHint", "updateHint onAnimationEnd mHintInAnim");
            inputHintText.startAnimation(hintInAnim);
        }
        pendingHint = null;
    }

    public void setHintVisible(boolean isVisible) {
        // Only the view is changed; hintVisible keeps the value from the last afterTextChanged, so
        // onAnimationEnd still follows the input's text state.
        int targetVisibility = (isVisible ? View.VISIBLE : View.GONE);
        inputHintText.setVisibility(targetVisibility);
    }

    public TextView getInputHintText() {
        return inputHintText;
    }
}
