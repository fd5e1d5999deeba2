/*
 * Replaces a span of text with a fixed-size rounded badge and draws the text centred inside it.
 * getSize reserves the badge width plus padding on both sides and sets the font metrics to the
 * badge height. draw paints the filled rectangle and the text on the shared Paint, using the
 * span's own size and colours.
 */
package ui.spans;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

public final class RoundedTagSpan extends ReplacementSpan {
    public final int backgroundColor;
    public final float cornerRadius;
    public final float horizontalPadding;
    public final int textColor;
    public final float textSize;
    public final float tagHeight;
    public final float tagWidth;

    public RoundedTagSpan(Context context, int backgroundColor, int textColor) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        // Text size uses scaledDensity so it follows the user's font scale, while the badge box,
        // corners and padding use density.
        this.textSize = 13 * context.getResources().getDisplayMetrics().scaledDensity;
        this.tagWidth = 20 * context.getResources().getDisplayMetrics().density;
        this.tagHeight = 20 * context.getResources().getDisplayMetrics().density;
        this.cornerRadius = 6 * context.getResources().getDisplayMetrics().density;
        this.horizontalPadding = 4 * context.getResources().getDisplayMetrics().density;
    }

    @Override // android.text.style.ReplacementSpan
    public final void draw(Canvas canvas, CharSequence charSequence, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // The caller's paint colour, size and style are saved and restored at the end, because the
        // same Paint draws the surrounding text.
        int color = paint.getColor();
        float textSize = paint.getTextSize();
        Paint.Style style = paint.getStyle();
        paint.setTextSize(this.textSize);
        float width = this.tagWidth;
        float height = this.tagHeight;
        float padding = this.horizontalPadding;
        float left = x + padding;
        // ascent is negative, so the baseline plus half of ascent+descent is the vertical middle
        // of the glyphs; the badge is centred on that line.
        float centerY = y + ((paint.descent() + paint.ascent()) / 2.0f);
        paint.setColor(this.backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        float radius = this.cornerRadius;
        // The rectangle starts one padding right of x, leaving padding on the left; getSize
        // reserves the matching right padding.
        canvas.drawRoundRect(left, centerY - (height / 2.0f), left + width, (height / 2.0f) + centerY, radius, radius, paint);
        paint.setColor(this.textColor);
        // The text is centred horizontally in the badge by half the leftover width and drawn on
        // the original baseline y.
        canvas.drawText(charSequence, start, end, ((width - paint.measureText(charSequence, start, end)) / 2.0f) + left, y, paint);
        paint.setColor(color);
        paint.setTextSize(textSize);
        paint.setStyle(style);
    }

    @Override // android.text.style.ReplacementSpan
    public final int getSize(Paint paint, CharSequence charSequence, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        new TextPaint(paint).setTextSize(this.textSize);
        // The reserved width does not depend on the text. Example: density 2 gives tagWidth 40 px
        // and padding 8 px, so getSize returns 56.
        float f = 0.0f + this.tagWidth + (this.horizontalPadding * 2);
        if (fontMetricsInt != null) {
            // Top and ascent become minus half the badge height, rounded up, and descent and
            // bottom become plus that amount. At density 2 that is -20 and 20, so the line is tall
            // enough for the badge.
            int ceil = (int) Math.ceil(this.tagHeight / 2.0f);
            fontMetricsInt.top = -ceil;
            fontMetricsInt.ascent = -ceil;
            fontMetricsInt.descent = ceil;
            fontMetricsInt.bottom = ceil;
        }
        return (int) f;
    }
}
