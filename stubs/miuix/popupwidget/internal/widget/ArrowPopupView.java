// Stand-in for miuix's ArrowPopupView (the miuix UI library, which no registry serves): a popup
// frame with an arrow; here a plain frame with no arrow.
package miuix.popupwidget.internal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ArrowPopupView extends FrameLayout {
    /** The arrow's default placement, read before a popup is shown. */
    public static int e1;

    public ArrowPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Lays the arrow out again; a plain frame has none, so it only requests a layout. */
    public void a() {
        requestLayout();
    }
}
