// Stand-in for miuix's ActionBarOverlayLayout (the miuix UI library, which no registry serves): the
// layout that holds a screen's action bar over its content; A1 scrolls the content under the bar.
package miuix.appcompat.internal.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.OverScroller;
import android.widget.FrameLayout;

public class ActionBarOverlayLayout extends FrameLayout {
    public final OverScroller A1;

    public ActionBarOverlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        A1 = new OverScroller(context);
    }
}
