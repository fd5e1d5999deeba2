/*
 * Reads and writes one animated value chosen by propertyId. Ids 1 and 2 collect a view's top-left
 * and bottom-right corners in a ViewBoundsHolder. Ids 3 to 5 move a view's corners or position
 * from a PointF. Id 6 is the transition alpha, id 7 is the clip bounds, and any other id is the
 * switch thumb position. Ids 1 and 2 work as a pair: each counts its own writes, and the view's
 * bounds are set only when both counts match, after which both counts reset.
 */
package app.overlay;

import app.transition.SharedProperties;
import app.transition.ViewBoundsHolder;
import viewcompat.ViewCompatHolder;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;
import androidx.appcompat.widget.SwitchCompat;
import java.util.WeakHashMap;
import android.util.Property;

/**
 * The ids of OverlayProperty that nothing creates (OverlayController uses id 0 only): copies of the
 * transition library's bounds, position, alpha and clip properties and of SwitchCompat's thumb
 * position. Kept whole and left out of the build; they need the transition library's bounds
 * holder and SwitchCompat's package-private thumb field.
 */
public final class OverlayPropertyLib extends Property {
    /**
     * Fixed at construction. Any value outside 1 to 7, including 0 and negative values, falls to
     * the switch-thumb branch.
     */
    public final int propertyId;

    public OverlayPropertyLib(int i, Class cls, String str) {
        super(cls, str);
        this.propertyId = i;
    }

    /**
     * Ids 1 to 5 cast obj, so a wrong type throws ClassCastException, and otherwise they return
     * null. Only ids 6, 7 and the default return a value.
     */
    public final Object get(Object obj) {
        switch (this.propertyId) {
            case 1:
                ViewBoundsHolder viewBoundsHolder = (ViewBoundsHolder) obj;
                return null;
            case 2:
                ViewBoundsHolder viewBoundsHolder2 = (ViewBoundsHolder) obj;
                return null;
            case 3:
                View view = (View) obj;
                return null;
            case 4:
                View view2 = (View) obj;
                return null;
            case 5:
                View view3 = (View) obj;
                return null;
            case 6:
                return Float.valueOf(((View) obj).getTransitionAlpha());
            case 7:
                View view4 = (View) obj;
                WeakHashMap weakViewMap = ViewCompatHolder.viewMap;
                // getClipBounds returns null when the view has no clip bounds set.
                return view4.getClipBounds();
            default:
                // The thumb position is read straight from the field, while set goes through
                // setThumbPosition.
                return Float.valueOf(((SwitchCompat) obj).mThumbPosition);
        }
    }

    public final void set(Object obj, Object obj2) {
        switch (this.propertyId) {
            // Stores the rounded corner and counts the write. Example: after one bottom-right
            // write of (110, 220), a top-left write of (10.4, 20.6) makes both counts 1. The view
            // then gets bounds 10, 21, 110, 220, and both counts return to 0.
            case 1:
                ViewBoundsHolder viewBoundsHolder = (ViewBoundsHolder) obj;
                PointF pointF = (PointF) obj2;
                viewBoundsHolder.left = Math.round(pointF.x);
                int round = Math.round(pointF.y);
                viewBoundsHolder.top = round;
                int i2 = viewBoundsHolder.topLeftCalls + 1;
                viewBoundsHolder.topLeftCalls = i2;
                // If top-left is written twice before bottom-right, the counts are 2 and 1 and
                // nothing is applied. The bounds are applied once bottom-right has also been
                // written twice.
                if (i2 == viewBoundsHolder.bottomRightCalls) {
                    View view = viewBoundsHolder.view;
                    int i3 = viewBoundsHolder.left;
                    int i4 = viewBoundsHolder.right;
                    int i5 = viewBoundsHolder.bottom;
                    OverlayProperty overlayProperty = SharedProperties.viewProperty;
                    view.setLeftTopRightBottom(i3, round, i4, i5);
                    viewBoundsHolder.topLeftCalls = 0;
                    viewBoundsHolder.bottomRightCalls = 0;
                    return;
                }
                return;
            case 2:
                // This mirrors id 1 for the bottom-right corner. The view's bounds are set when
                // this count catches up with the top-left count.
                ViewBoundsHolder viewBoundsHolder2 = (ViewBoundsHolder) obj;
                PointF pointF2 = (PointF) obj2;
                viewBoundsHolder2.right = Math.round(pointF2.x);
                int round2 = Math.round(pointF2.y);
                viewBoundsHolder2.bottom = round2;
                int i6 = viewBoundsHolder2.bottomRightCalls + 1;
                viewBoundsHolder2.bottomRightCalls = i6;
                if (viewBoundsHolder2.topLeftCalls == i6) {
                    View view2 = viewBoundsHolder2.view;
                    int i7 = viewBoundsHolder2.left;
                    int i8 = viewBoundsHolder2.top;
                    int i9 = viewBoundsHolder2.right;
                    OverlayProperty overlayProperty2 = SharedProperties.viewProperty;
                    view2.setLeftTopRightBottom(i7, i8, i9, round2);
                    viewBoundsHolder2.topLeftCalls = 0;
                    viewBoundsHolder2.bottomRightCalls = 0;
                    return;
                }
                return;
            case 3:
                // Moves only the bottom-right corner. Left and top stay where they are, so the
                // view's size changes.
                View view3 = (View) obj;
                PointF pointF3 = (PointF) obj2;
                int left = view3.getLeft();
                int top = view3.getTop();
                int round3 = Math.round(pointF3.x);
                int round4 = Math.round(pointF3.y);
                OverlayProperty overlayProperty3 = SharedProperties.viewProperty;
                view3.setLeftTopRightBottom(left, top, round3, round4);
                return;
            case 4:
                // Moves only the top-left corner. Right and bottom stay where they are.
                View view4 = (View) obj;
                PointF pointF4 = (PointF) obj2;
                int round5 = Math.round(pointF4.x);
                int round6 = Math.round(pointF4.y);
                int right = view4.getRight();
                int bottom = view4.getBottom();
                OverlayProperty overlayProperty4 = SharedProperties.viewProperty;
                view4.setLeftTopRightBottom(round5, round6, right, bottom);
                return;
            case 5:
                // Moves the view to the point and keeps its size. For example, a 100 by 50 view
                // moved to (30.6, 40.2) gets bounds 31, 40, 131, 90.
                View view5 = (View) obj;
                PointF pointF5 = (PointF) obj2;
                int round7 = Math.round(pointF5.x);
                int round8 = Math.round(pointF5.y);
                int width = view5.getWidth() + round7;
                int height = view5.getHeight() + round8;
                OverlayProperty overlayProperty5 = SharedProperties.viewProperty;
                view5.setLeftTopRightBottom(round7, round8, width, height);
                return;
            case 6:
                ((View) obj).setTransitionAlpha(((Float) obj2).floatValue());
                return;
            case 7:
                View view6 = (View) obj;
                Rect rect2 = (Rect) obj2;
                WeakHashMap weakViewMap = ViewCompatHolder.viewMap;
                // A null rect removes the view's clip bounds.
                view6.setClipBounds(rect2);
                return;
            default:
                ((SwitchCompat) obj).setThumbPosition(((Float) obj2).floatValue());
                return;
        }
    }
}
