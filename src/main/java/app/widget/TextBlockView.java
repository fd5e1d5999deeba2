/*
 * Holds a title, a multi-line summary and their container, and adjusts them as text changes.
 * fitTextSize shrinks the title text until one line fits the height left after the summary.
 * updateTitle switches the summary between one line and maxLineCount lines, and updateSummary
 * records real text changes in textChanged.
 */
package app.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.anim.ViewAnimation;
import app.view.LabelTextView;
import app.view.MultiLineTextView;

public final class TextBlockView {

    public boolean compact;
    public Context context;
    public LinearLayout container;
    public MultiLineTextView summaryView;
    public LabelTextView titleView;
    public ViewAnimation animation;
    public boolean limitLines;
    public int maxLineCount;
    public float minTextSize;
    public float baseTextSize;
    public float textSize;
    public boolean textChanged;

    /**
     * Needs a finished measure pass; if the space left is 0 or negative, the current size is
     * returned as is. The loop subtracts one scaledDensity per step and rechecks the line height.
     * The half-size check runs before each step, so the result can fall just below half. With
     * textSize 40 and scaledDensity 3, the floor is 20; at 22 the check passes and the result is
     * 19.
     */
    public final float fitTextSize() {
        float textSize = this.textSize;
        Resources resources = context.getResources();
        int height = (((container.getMeasuredHeight() - summaryView.getMeasuredHeight()) - titleView.getPaddingTop()) - titleView.getPaddingBottom());
        if (height <= 0) {
            return textSize;
        }
        TextPaint textPaint = new TextPaint(titleView.getPaint());
        textPaint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        int ceil = (int) Math.ceil((double) (fontMetrics.descent - fontMetrics.ascent));
        float f = textSize / 2.0f;
        float f2 = resources.getDisplayMetrics().scaledDensity;
        int i = ceil;
        while (i > height && textSize >= f) {
            textSize -= f2;
            textPaint.setTextSize(textSize);
            fontMetrics = textPaint.getFontMetrics();
            i = (int) Math.ceil((double) (fontMetrics.descent - fontMetrics.ascent));
        }
        return textSize;
    }

    public final void updateTitle(CharSequence charSequence) {
        titleView.setText(charSequence);
        boolean isEmpty = TextUtils.isEmpty(charSequence);
        titleView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        // From here on, isEmpty is true when a title is shown.
        isEmpty = !isEmpty;
        TextView summary = summaryView;
        // Only when limitLines is set: a visible title shrinks the summary to one line, and an
        // empty title restores maxLineCount lines.
        if (summary != null && limitLines) {
            if (isEmpty && summary.getMaxLines() > 1) {
                summaryView.setSingleLine(true);
                summaryView.setMaxLines(1);
            } else if (!isEmpty && summaryView.getMaxLines() == 1) {
                summaryView.setSingleLine(false);
                summaryView.setMaxLines(maxLineCount);
            }
        }
    }

    public final void updateSummary(CharSequence charSequence) {
        // Setting the same text again changes nothing, so textChanged is set only on a real change
        // and is never cleared here.
        if (!TextUtils.equals(charSequence, summaryView.getText())) {
            summaryView.setText(charSequence);
            boolean isEmpty = TextUtils.isEmpty(charSequence);
            container.setEnabled(!isEmpty);
            textChanged = true;
        }
    }

}
