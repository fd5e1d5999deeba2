/*
 * Runnable that applies one of two setups to a TextBlockHolder's container. Mode 0 routes the
 * container's touches to the summary view, and any other mode sets the themed item background.
 */
package app.widget;

import app.theme.ThemeUtils;
import android.graphics.Rect;
import android.view.TouchDelegate;

public final class BlockStyleTask implements Runnable {

    public final int mode;
    public final TextBlockHolder holder;

    public BlockStyleTask(TextBlockHolder textBlockHolder, int mode) {
        this.mode = mode;
        this.holder = textBlockHolder;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:            
                TextBlockHolder textBlockHolder = holder;
                // The rect spans the container's current size, so the task must run after layout;
                // before layout the size is 0 and the delegate covers nothing.
                Rect rect = new Rect(0, 0, holder.container.getWidth(), textBlockHolder.container.getHeight());
                TouchDelegate touchDelegate = new TouchDelegate(rect, textBlockHolder.summaryView);
                textBlockHolder.container.setTouchDelegate(touchDelegate);
                break;

            default:
                TextBlockHolder textBlockView = holder;
                // The background drawable is resolved from the theme attribute through the
                // holder's context.
                textBlockView.container.setBackground(ThemeUtils.resolveAttr(android.R.attr.actionBarItemBackground, textBlockView.context));
                break;
        }
    }

}
