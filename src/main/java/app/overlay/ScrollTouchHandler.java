/*
 * Turns nested-scroll offsets into synthetic touch events for the swipe tracker inherited from
 * TouchHandler, so a scrolling child can drag the overlay. Offsets accumulate along one axis only,
 * chosen by whether the window's gravity is horizontal. Deltas are applied only while the handler
 * is enabled and a nested scroll is in progress.
 */
package app.overlay;

import android.view.Gravity;
import android.view.MotionEvent;

import com.mi.appfinder.ui.globalsearch.overlay.SearchOverlayWindow;

public final class ScrollTouchHandler extends TouchHandler {
    public boolean enabled;
    public long downTime;
    public int scrollX;
    public int scrollY;
    public boolean scrolling;

    /** The window's name for the inverse of enabled. */
    public boolean getNoScroll() {
        return !enabled;
    }

    public void setNoScroll(boolean noScroll) {
        enabled = !noScroll;
    }

    public ScrollTouchHandler(SearchOverlayWindow searchOverlayWindow) {
        super(searchOverlayWindow);
    }

    public final void applyScrollDelta(int i, int i2) {
        if (this.enabled && this.scrolling) {
            if (Gravity.isHorizontal(this.window.stateFlags)) {
                // Deltas are subtracted: a delta of 10 moves the synthetic pointer from 0 to -10,
                // and the other axis is pinned to 0.
                this.scrollX -= i;
                this.scrollY = 0;
            } else {
                this.scrollX = 0;
                this.scrollY -= i2;
            }
            sendScrollEvent(2, System.currentTimeMillis(), this.scrollX, this.scrollY);
        }
    }

    // feeds a synthetic touch event built from nested scroll offsets to the tracker
    public final void sendScrollEvent(int i, long j, int i2, int i3) {
        MotionEvent obtain = MotionEvent.obtain(this.downTime, j, i, i2, i3, 0);
        obtain.setSource(4098);
        this.scroller.onTouchEvent(obtain);
        obtain.recycle();
    }
}
