// Stand-in for the RecyclerView fast scroller's state (package-private in the served library, so
// app code cannot reach it): the thumb sizes and positions its scroll listener computes, and the
// show/hide state; a state change asks the list to redraw.
package androidx.recyclerview.widget;

public class FastScrollerState {
    /** Smallest list height or width that still gets a thumb. */
    public int a;
    /** Vertical thumb height and center. */
    public int k;
    public int l;
    /** Horizontal thumb width and center. */
    public int n;
    public int o;
    /** List width and height. */
    public int q;
    public int r;
    public RecyclerView s;
    /** Whether the vertical and the horizontal thumb are needed. */
    public boolean t;
    public boolean u;
    /** 0 hidden, 1 visible. */
    public int v;

    public FastScrollerState(RecyclerView recyclerView, int minimumSize) {
        s = recyclerView;
        a = minimumSize;
    }

    public void i(int state) {
        v = state;
        s.invalidate();
    }
}
