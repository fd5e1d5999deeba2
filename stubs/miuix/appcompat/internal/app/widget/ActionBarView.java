// Stand-in for miuix's ActionBarView (the miuix UI library, which no registry serves): the action
// bar whose expanded title area r1 is shown or collapsed. w2 is the current extra height, x2 the
// collapsed offset, z2 the resting offset, F2 the scroller that animates the height;
// setExpandState(0) collapses it and 1 expands it.
package miuix.appcompat.internal.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.OverScroller;
import android.widget.FrameLayout;

public class ActionBarView extends FrameLayout {
    public int w2;
    public int x2;
    public int z2;
    public View r1;
    public final OverScroller F2;
    public int expandState;

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        r1 = new View(context);
        F2 = new OverScroller(context);
    }

    public void setExpandState(int state) {
        expandState = state;
        r1.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        requestLayout();
    }
}
