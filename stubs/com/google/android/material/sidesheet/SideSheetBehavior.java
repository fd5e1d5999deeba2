// Stand-in for material 1.8's SideSheetBehavior (the served material 1.2.1 has no side sheet): the
// sheet's state (h), its view (o), its drag helper (i) and moving to a state (r, t). Nothing drags
// here, so a state change applies at once.
package com.google.android.material.sidesheet;

import android.view.View;

import java.lang.ref.WeakReference;

public class SideSheetBehavior<V extends View> {
    /** Settles a drag in progress; returns whether it is still moving. */
    public interface DragHelper {
        boolean settle();
    }

    /** The current state; 5 is hidden, 3 expanded. */
    public int h = 5;
    public WeakReference<V> o;
    public DragHelper i;

    /** Sets the state. */
    public void r(int state) {
        h = state;
    }

    /** Moves the sheet's view to the state; with nothing to animate, it is set at once. */
    public void t(View child, int state, boolean animate) {
        h = state;
    }
}
