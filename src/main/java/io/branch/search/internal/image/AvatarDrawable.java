/*
 * Draws a letter avatar: a filled circle colored by hashing a key into a resource palette, with
 * the upper-cased first character of a label centered on it. The first constructor call loads the
 * palette, colors, text scale and font into static fields. Every instance then draws with one
 * shared text Paint, into which it copies its own alpha and color filter at each draw.
 */
package io.branch.search.internal.image;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import io.branch.search.R;

public class AvatarDrawable extends Drawable {
    public final String TAG = "f";
    /**
     * Shared by every instance; drawAvatar resets color, alpha, filter and text size before each
     * use, so no setting from another avatar carries over.
     */
    public final static Paint textPaint = new Paint();
    public final static Rect textBounds = new Rect();
    public final static char[] charBuffer = new char[1];
    public static TypedArray colors;
    public static int defaultColor;
    public static int textColor;
    public static float textScale;
    public int shapeType = 1;
    public String text;
    public float sizeRatio = 1f;
    public String colorKey;
    /**
     * Vertical shift of the letter as a fraction of bounds height; 0.1 on 100 px tall bounds moves
     * it 10 px down.
     */
    public float offsetY = 0f;
    public int size = 0;

    public final Paint paint;

    public AvatarDrawable(Resources res) {
        paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // Only the first instance's Resources fill the statics; later instances skip this because
        // colors is no longer null.
        if(colors == null) {
            colors = res.obtainTypedArray(R.array.branch_default_avatar_colors);
            defaultColor = res.getColor(R.color.branch_default_avatar_color);
            textColor = res.getColor(R.color.branch_default_avatar_text_color);
            textScale = res.getFraction(R.fraction.branch_default_avatar_text_scale, 1, 1);
            textPaint.setTypeface(Typeface.create(res.getString(R.string.branch_default_font), Typeface.NORMAL));
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setAntiAlias(true);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (!isVisible() || bounds.isEmpty()) {
            return;
        }

        drawAvatar(canvas);
    }

    public final void drawAvatar(Canvas canvas) {
        // First we draw a background shape:
        textPaint.setColor(pickColor(colorKey));
        textPaint.setAlpha(paint.getAlpha());
        textPaint.setColorFilter(paint.getColorFilter());

        // draw the background shape
        canvas.drawCircle(
                getBounds().centerX(), getBounds().centerY(),
                (getBounds().width() * 0.91667f) / 2.0f,
                textPaint);

        // draw the text shape if the text content is present
        if (text != null) {
            // Empty text makes charAt(0) throw, which is caught, so only the circle is drawn.
            try {
                // Render the letter first
                charBuffer[0] = Character.toUpperCase(text.charAt(0));
                int minBoundDim = Math.min(getBounds().width(), getBounds().height());
                // With sizeRatio 1, textScale 0.5 and bounds of 96 by 120, the text size is 48 px.
                textPaint.setTextSize(sizeRatio * textScale * minBoundDim);
                textPaint.getTextBounds(charBuffer, 0, 1, textBounds);
                textPaint.setColor(textColor);
                final Rect rect = getBounds();
                float centerX = rect.centerX();
                float centerY = rect.centerY();
                // Adding half the glyph's measured height (integer division) lowers the baseline
                // so the letter sits about centered.
                canvas.drawText(charBuffer, 0, 1, centerX,
                        centerY + offsetY * rect.height() + (textBounds.height() / 2),
                        textPaint);
            } catch (Exception ignore) {
            }
        }
    }

    public final int pickColor(String key) {
        if (TextUtils.isEmpty(key) || shapeType == 3) {
            return defaultColor;
        }
        // A key hashing to 37 with 8 palette colors picks index 5, so equal keys always get the
        // same color.
        int color = Math.abs(key.hashCode()) % colors.length();
        return colors.getColor(color, defaultColor);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // A size of 0 means unset and falls back to Drawable's default of -1, meaning no intrinsic
        // size.
        return size != 0 ? size : super.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return size != 0 ? size : super.getIntrinsicHeight();
    }

    public void setSizeRatio(float sizeRatio) {
        this.sizeRatio = sizeRatio;
    }

    public void setLabel(String text, String key) {
        this.text = text;
        colorKey = key;
    }
}
