// Stand-in for the RecyclerView fast scroller's state (package-private in the served library, so
// app code cannot reach it): the thumb sizes and positions its scroll listener computes, and the
// show/hide state; a state change asks the list to redraw.
package androidx.recyclerview.widget;

public class FastScrollerState {
    /** Smallest list height or width that still gets a thumb. */
    public int scrollbarMinimumRange;
    /** Vertical thumb height and center. */
    public int verticalThumbHeight;
    public int verticalThumbCenterY;
    /** Horizontal thumb width and center. */
    public int horizontalThumbWidth;
    public int horizontalThumbCenterX;
    /** List width and height. */
    public int recyclerViewWidth;
    public int recyclerViewHeight;
    public RecyclerView recyclerView;
    /** Whether the vertical and the horizontal thumb are needed. */
    public boolean needVerticalScrollbar;
    public boolean needHorizontalScrollbar;
    /** 0 hidden, 1 visible. */
    public int state;

    public FastScrollerState(RecyclerView recyclerView, int minimumSize) {
        this.recyclerView = recyclerView;
        scrollbarMinimumRange = minimumSize;
    }

    public void setState(int state) {
        this.state = state;
        recyclerView.invalidate();
    }
}
