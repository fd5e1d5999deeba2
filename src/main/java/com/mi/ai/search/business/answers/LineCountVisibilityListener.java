/*
 * After each global layout pass, decides whether an answer text needs an expand icon and toggles
 * that icon's visibility.
 */
package com.mi.ai.search.business.answers;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.mi.ai.search.business.answers.view.FadeLastLineTextView;

public final class LineCountVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final FadeLastLineTextView textView;
    public final AiAnswerAdapter owner;
    public final ImageView imgExpand;

    public LineCountVisibilityListener(FadeLastLineTextView fadeLastLineTextView, AiAnswerAdapter aiAnswerAdapter, ImageView imageView) {
        this.textView = fadeLastLineTextView;
        this.owner = aiAnswerAdapter;
        this.imgExpand = imageView;
    }

    // The expand icon is shown only for texts longer than five lines.
    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        int lineCount = this.textView.getLineCount();
        ImageView imageView = this.imgExpand;
        // Because this runs on every layout pass, the icon follows later text changes. While the
        // adapter's isItemBound flag is set, the icon stays hidden whatever the count. For
        // example, 6 lines with the flag clear shows it.
        if (lineCount <= 5 || this.owner.isItemBound) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
    }
}
