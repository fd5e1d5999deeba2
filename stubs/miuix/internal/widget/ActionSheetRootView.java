// Stand-in for miuix's action sheet root view (miuix is not served): its anchor, the anchor's last window
// position, a debug flag, and the relayout a() when the anchor moved.
package miuix.internal.widget;

import android.content.Context;
import android.graphics.Point;
import android.widget.FrameLayout;
import anchors.AnchorHost;

public class ActionSheetRootView extends FrameLayout {
    public AnchorHost h;
    public boolean g;
    public final Point mAnchorLocation = new Point();

    public ActionSheetRootView(Context context) {
        super(context);
    }

    /** Follows the anchor to its new window position and lays the sheet out again. */
    public void a() {
        if (h != null && h.getAnchorView() != null) {
            int[] location = new int[2];
            h.getAnchorView().getLocationInWindow(location);
            mAnchorLocation.set(location[0], location[1]);
        }
        requestLayout();
    }
}
