// Stand-in for the miuix bottom sheet library (not served by any registry): the sheet's frame,
// with the container its content goes into.
package miuix.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BottomSheetView extends FrameLayout {
    /** The content container. */
    public ViewGroup m;

    public boolean blurEnabled;
    public boolean dragHandleViewEnabled = true;

    public BottomSheetView(Context context) {
        this(context, null);
    }

    public BottomSheetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m = new FrameLayout(context);
        addView(m);
    }

    public void setEnableBlur(boolean enabled) {
        blurEnabled = enabled;
    }

    public void setDragHandleViewEnabled(boolean enabled) {
        dragHandleViewEnabled = enabled;
    }
}
