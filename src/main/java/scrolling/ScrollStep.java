package scrolling;

import android.view.View;

import ui.refresh.FlingScroller;

/**
 * One step of a fling (kind 8): scrolls the refresh layout's content by the distance since the
 * previous step.
 */
public final class ScrollStep implements Runnable {
    public final int delta;
    public final int kind;
    public final Object owner;

    public ScrollStep(int delta, int kind, Object owner) {
        this.delta = delta;
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        FlingScroller scroller = (FlingScroller) owner;
        View content = scroller.layout.getChildAt(scroller.layout.getChildCount() - 1);
        if (content != null) {
            content.scrollBy(0, delta);
        }
    }
}
