/*
 * Draws an image clipped to a rounded rectangle whose corner size follows its width.
 */
package com.mi.appfinder.ui.drawer.view;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/**
 * An icon clipped to a rounded square (corners of a quarter of its width).
 */
public class RoundedImageView extends ImageView {
    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // A quarter of the width, even on a non-square view: a view 96 px wide gets 24 px
                // corners.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), view.getWidth() / 4f);
            }
        });
        // Without clipping, the outline only shapes the shadow and the image still draws square.
        setClipToOutline(true);
    }
}
