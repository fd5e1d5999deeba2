// Stand-in for the miuix bottom sheet library (not served by any registry): the behavior that
// keeps a bottom sheet's state, whether it can be hidden and who is told of changes.
package miuix.bottomsheet;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.util.ArrayList;

public class BottomSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    /** The callbacks told of state changes. */
    public final ArrayList<Object> T = new ArrayList<>();

    public boolean hideable = true;
    /** The sheet's state. */
    public int E;

    /** Sets whether the sheet can be hidden. */
    public void A(boolean hideable) {
        this.hideable = hideable;
    }

    /** Settles a drag in progress; continueSettling() says whether it is still moving. */
    public interface DragHelper {
        boolean continueSettling();
    }

    /** The settle step of a sheet: whether it is posted (h), the step itself (i) and its behavior (j_2). */
    public static class StateSettlingTracker {
        public boolean h;
        public Runnable i;
        public BottomSheetBehavior<?> j_2;
    }

    /** The drag helper (none while nothing drags) and the sheet's view. */
    public DragHelper G;
    public java.lang.ref.WeakReference<V> P;

    /** Sets the state as the settle step reaches it. */
    public void D(int state) {
        this.E = state;
    }

    /** Moves the sheet to the state. */
    public void C(int state) {
        this.E = state;
    }

    /** Settles the child at the state. */
    public void F(int state, View child) {
        this.E = state;
    }
}
