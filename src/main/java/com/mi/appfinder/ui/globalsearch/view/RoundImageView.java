/*
 * Draws its drawable clipped to a circle, over a white disc when the app is in light mode. onDraw
 * turns the drawable into a software bitmap and masks it to a circle inside a new bitmap using
 * SRC_IN. It then scales the masked bitmap, minus a 6-pixel border, onto the whole view. Without a
 * drawable it falls back to normal ImageView drawing.
 */
package com.mi.appfinder.ui.globalsearch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

import app.util7.AppUtils;

import camera.capture.StringBuilderFactory;

public class RoundImageView extends AppCompatImageView {
    /**
     * A single Paint is reused across draws, so onDraw resets it and clears its xfermode after
     * masking to keep state from leaking into the next step.
     */
    public final Paint paint;

    public RoundImageView(Context context, AttributeSet attr) {
        super(context, attr, 0);
        this.paint = new Paint();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (AppUtils.isLightMode()) {
            this.paint.reset();
            this.paint.setAntiAlias(true);
            this.paint.setColor(Color.WHITE);
            // A centred disc with radius half the view's shorter side, drawn first so it shows
            // behind the transparent corners of the clipped image.
            canvas.drawCircle((float) (getWidth() / 2), (float) (getHeight() / 2), (float) (Math.min(getWidth(), getHeight()) / 2), this.paint);
        }
        Drawable drawable = getDrawable();
        if (drawable != null) {
            Bitmap bitmap = null;
            // Non-bitmap drawables, such as vectors or shapes, and bitmap drawables without a
            // bitmap are rasterised at the view's size.
            if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
                // With no intrinsic size, Math.max(1, ...) keeps the bitmap at least 1x1 even
                // before layout gives the view a size.
                bitmap = (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) ? Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888) : Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas2 = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas2.getWidth(), canvas2.getHeight());
                drawable.draw(canvas2);
            } else {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            }
            // A software Canvas cannot draw a HARDWARE bitmap, so the bitmap is first copied to
            // ARGB_8888.
            if (bitmap.getConfig() == Bitmap.Config.HARDWARE) {
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            }
            Bitmap bitmap2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas3 = new Canvas(bitmap2);
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            this.paint.setAntiAlias(true);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Log.e("RoundImageView", StringBuilderFactory.create("getCircleBitmap: ", width, " ", " ", height).append(getWidth()).append(" ").append(getHeight()).toString());
            // Draws the mask circle; its radius is half the shorter side minus 6, so a 100x80
            // bitmap gets radius 34 centred at (50, 40).
            canvas3.drawCircle(((float) width) / 2.0f, ((float) height) / 2.0f, (((float) Math.min(width, height)) / 2.0f) - 6.0f, this.paint);
            // SRC_IN keeps the bitmap's pixels only where the mask circle already has alpha, so
            // everything outside the circle becomes transparent.
            this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas3.drawBitmap(bitmap, 0.0f, 0.0f, this.paint);
            this.paint.setXfermode(null);
            // Trims 6 pixels from each edge, matching the radius reduction. A 100x100 bitmap gives
            // the 88x88 region (6, 6, 94, 94), which holds the radius-44 circle edge to edge and
            // is then scaled to the view size.
            Rect rect2 = new Rect(6, 6, bitmap2.getWidth() - 6, bitmap2.getHeight() - 6);
            Rect rect3 = new Rect(0, 0, getWidth(), getHeight());
            // The reset clears anti-aliasing and any leftover settings before the final scaled
            // draw.
            this.paint.reset();
            canvas.drawBitmap(bitmap2, rect2, rect3, this.paint);
            return;
        }
        super.onDraw(canvas);
    }
}
