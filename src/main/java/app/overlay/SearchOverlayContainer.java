/*
 * Hosts the overlay's content and routes gestures to its touch handlers. Direct touches go through
 * routeTouchEvent, which on each down decides per handler whether it may track. It then feeds the
 * event to each eligible tracker and hands the rest of the gesture to the first one whose tracker
 * reaches touch state 2 or 3. Nested scrolls from a child go to the separate scroll handler, which
 * replays them to its tracker as synthetic touches. Layout positions the content by the window's
 * gravity flags within a box three times its size.
 */
package app.overlay;

import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.mi.appfinder.ui.globalsearch.overlay.SearchOverlayWindow;

import java.util.LinkedList;

public final class SearchOverlayContainer extends FrameLayout {
    public final Rect bounds = new Rect();
    public final Rect placedBounds = new Rect();
    public final ScrollTouchHandler scrollHandler;
    public final SearchOverlayWindow window;
    public FrameLayout content;
    /**
     * The handler that won the current gesture; onTouchEvent sends it every later event, and each
     * routing pass starts by clearing it.
     */
    public TouchHandler activeHandler;
    /**
     * Holds only the plain TouchHandler added in the constructor; the scroll handler is kept apart
     * and is never routed direct touches.
     */
    public final LinkedList handlers;

    /** The window's name for the scroll handler. */
    public ScrollTouchHandler getDragHelper() {
        return scrollHandler;
    }

    public SearchOverlayContainer(SearchOverlayWindow searchOverlayWindow) {
        super(searchOverlayWindow, null, 0);

        setWillNotDraw(true);
        this.window = searchOverlayWindow;
        this.handlers = new LinkedList();
        this.handlers.add(new TouchHandler(searchOverlayWindow));
        ScrollTouchHandler scrollTouchHandler = new ScrollTouchHandler(searchOverlayWindow);
        scrollTouchHandler.downTime = 0L;
        scrollTouchHandler.scrollX = 0;
        scrollTouchHandler.scrollY = 0;
        scrollTouchHandler.scrolling = false;
        scrollTouchHandler.enabled = true;
        this.scrollHandler = scrollTouchHandler;
    }

    public final boolean routeTouchEvent(MotionEvent motionEvent) {
        // Cleared first so a pass that finds no taker makes onTouchEvent route again instead of
        // feeding a stale handler.
        this.activeHandler = null;
        LinkedList linkedList = this.handlers;
        if (linkedList != null) {
            for (TouchHandler touchHandler : (LinkedList<TouchHandler>) linkedList) {
                touchHandler.getClass();
                SwipeTouchTracker swipeTouchTracker = touchHandler.scroller;
                // claimed is decided only on ACTION_DOWN and holds for the rest of
                // the gesture, with true meaning this handler sits out.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    SearchOverlayWindow searchOverlayWindow = touchHandler.window;

                    boolean z = true;
                    // With no transition in flight and the window showing the shown state, the
                    // window is set to shift and this handler sits out the gesture; in every other
                    // case it goes on to pick directions.
                    if (touchHandler.animation == null && searchOverlayWindow.isShowing(OverlayState.SHOWN)) {
                        Log.d("GlobalSearchOverlayWindow", "shouldWindowScroll");
                        searchOverlayWindow.shiftEnabled = true;
                        z = false;
                    }
                    touchHandler.claimed = !z;
                    if (touchHandler.claimed) {
                        continue;
                    }
                    int allowedDirections;
                    boolean flingPending;
                    // A transition already running allows both direction bits, 1 and 2, and marks
                    // a fling pending.
                    if (touchHandler.animation != null) {
                        allowedDirections = 3;
                        flingPending = true;
                    } else {
                        OverlayState overlayState = (OverlayState) searchOverlayWindow.overlayStateMachine.scheduler;
                        // bit 1: a swipe one way changes the state, bit 2: the other way does
                        int i = touchHandler.nextStateFor(overlayState, true) != overlayState ? 1 : 0;
                        if (touchHandler.nextStateFor(overlayState, false) != overlayState) {
                            i |= 2;
                        }
                        allowedDirections = i;
                        flingPending = searchOverlayWindow.scrolling;
                        if (allowedDirections == 0) {
                            touchHandler.claimed = true;
                            continue;
                        }
                    }
                    swipeTouchTracker.allowedDirections = allowedDirections;
                    swipeTouchTracker.flingPending = flingPending;
                }
                if (touchHandler.claimed) {
                    continue;
                }
                // Every event of the gesture, not only the down, reaches the tracker until it
                // reports state 2 or 3, which hands this handler the gesture.
                swipeTouchTracker.onTouchEvent(motionEvent);
                int i3 = swipeTouchTracker.touchState;
                if (i3 == 2 || i3 == 3) {
                    this.activeHandler = touchHandler;
                    return true;
                }
            }
        }
        return false;
    }

    @Override // android.view.ViewGroup
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Intercepting once a tracker takes over takes the gesture from the content, after which
        // onTouchEvent delivers it.
        return routeTouchEvent(motionEvent);
    }

    @Override
    public final void onLayout(boolean z, int i, int i2, int i3, int i4) {
        View search_container = this.content;
        if (search_container != null) {
            int measuredWidth = search_container.getMeasuredWidth();
            int measuredHeight = search_container.getMeasuredHeight();
            // For content 300×600 the box spans (-300,-600) to (600,1200). Centre gravity then
            // places the content at (0,0,300,600), left gravity at x -300 to 0 and right gravity
            // at x 300 to 600.
            this.bounds.set(-measuredWidth, -measuredHeight, measuredWidth * 2, measuredHeight * 2);
            // Relative gravities resolve to the correct
            // side.
            Gravity.apply(this.window.stateFlags, measuredWidth, measuredHeight, this.bounds, this.placedBounds, getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
            Rect rect = this.placedBounds;
            search_container.layout(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    @Override
    public final void onNestedPreScroll(View view, int i, int i2, int[] iArr) {
        super.onNestedPreScroll(view, i, i2, iArr);
        ScrollTouchHandler scrollTouchHandler = this.scrollHandler;
        // The container consumes the whole pre-scroll while the transition's progress is strictly
        // between 0 and 1, reporting it in the consumed array, so the child does not scroll while
        // the pane is mid-move. At 0 or 1, or with no transition, the child keeps the pre-scroll.
        if (scrollTouchHandler.enabled && scrollTouchHandler.scrolling) {
            ProgressAnimatorSet progressAnimatorSet = scrollTouchHandler.animation;
            if (progressAnimatorSet != null) {
                float f = progressAnimatorSet.progress;
                if (f <= 0.0f || f >= 1.0f) {
                    return;
                }
                scrollTouchHandler.applyScrollDelta(i, i2);
                iArr[0] = iArr[0] + i;
                iArr[1] = iArr[1] + i2;
            }
        }
    }

    @Override
    public final void onNestedScroll(View view, int i, int i2, int i3, int i4) {
        super.onNestedScroll(view, i, i2, i3, i4);
        // The distance the child left unconsumed drives the pane; applyScrollDelta ignores it
        // unless a nested scroll is active.
        this.scrollHandler.applyScrollDelta(i3, i4);
    }

    @Override
    public final void onNestedScrollAccepted(View view, View view2, int i) {
        super.onNestedScrollAccepted(view, view2, i);
        ScrollTouchHandler scrollTouchHandler = this.scrollHandler;
        // Starts a synthetic gesture: offsets reset, the tracker is limited to direction bit 2
        // with a fling pending, and a down event is sent at the current time.
        if (scrollTouchHandler.enabled) {
            long currentTimeMillis = System.currentTimeMillis();
            scrollTouchHandler.scrolling = true;
            scrollTouchHandler.downTime = currentTimeMillis;
            scrollTouchHandler.scrollX = 0;
            scrollTouchHandler.scrollY = 0;
            SwipeTouchTracker swipeTouchTracker = scrollTouchHandler.scroller;
            swipeTouchTracker.allowedDirections = 2;
            swipeTouchTracker.flingPending = true;
            scrollTouchHandler.sendScrollEvent(0, currentTimeMillis, 0, 0);
        }
    }

    @Override
    public final boolean onStartNestedScroll(View view, View view2, int i) {
        ScrollTouchHandler scrollTouchHandler = this.scrollHandler;
        boolean z = true;
        // Refused while disabled or while the window shows hidden or peeking. Otherwise it is
        // accepted only on the axis matching the window's gravity: horizontal tests scroll axis
        // bit 1 and vertical tests bit 2.
        if (!scrollTouchHandler.enabled || scrollTouchHandler.window.isShowing(OverlayState.HIDDEN) || scrollTouchHandler.window.isShowing(OverlayState.PEEKING)) {
            z = false;
        } else if (Gravity.isHorizontal(scrollTouchHandler.window.stateFlags)) {
            z = (i & 1) != 0;
        } else {
            z = (i & 2) != 0;
        }
        return z;
    }

    @Override
    public final void onStopNestedScroll(View view) {
        super.onStopNestedScroll(view);
        ScrollTouchHandler scrollTouchHandler = this.scrollHandler;
        // Ends the synthetic gesture with an up event at the last offsets; scrolling is cleared
        // even when disabled, so a later scroll starts fresh.
        if (scrollTouchHandler.enabled && scrollTouchHandler.scrolling) {
            int i = scrollTouchHandler.scrollX;
            int i2 = scrollTouchHandler.scrollY;
            scrollTouchHandler.sendScrollEvent(1, System.currentTimeMillis(), i, i2);
        }
        scrollTouchHandler.scrolling = false;
    }

    @Override // android.view.View
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        // Once a handler holds the gesture, every event goes straight to its tracker and is
        // consumed; otherwise routing runs again.
        TouchHandler touchHandler = this.activeHandler;
        if (touchHandler != null) {
            SwipeTouchTracker swipeTouchTracker = touchHandler.scroller;
            swipeTouchTracker.onTouchEvent(motionEvent);
            return true;
        }
        return routeTouchEvent(motionEvent);
    }
}
