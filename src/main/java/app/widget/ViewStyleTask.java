/*
 * Same two setups as BlockStyleTask, applied to a TextBlockView. Mode 0 routes the container's
 * touches to the multi-line summary view, and any other mode sets the themed item background.
 */
package app.widget;

import app.theme.ThemeUtils;
import android.graphics.Rect;
import android.view.TouchDelegate;

public final class ViewStyleTask implements Runnable {

    public final int mode;
    public final TextBlockView holder;

    public ViewStyleTask(TextBlockView textBlockView, int mode) {
        this.mode = mode;
        this.holder = textBlockView;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:            
                TextBlockView textBlockHolder = holder;
                // Must run after layout, since getWidth and getHeight are 0 before it and the
                // touch area would be empty.
                Rect rect = new Rect(0, 0, holder.container.getWidth(), textBlockHolder.container.getHeight());
                TouchDelegate touchDelegate = new TouchDelegate(rect, textBlockHolder.summaryView);
                textBlockHolder.container.setTouchDelegate(touchDelegate);
                break;

            default:
                TextBlockView textBlockView = holder;
                // Resolves the theme attribute with the view's own context, so the background
                // follows that context's theme.
                textBlockView.container.setBackground(ThemeUtils.resolveAttr(android.R.attr.actionBarItemBackground, textBlockView.context));
                break;
        }
    }

}
