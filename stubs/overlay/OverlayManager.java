// Stand-in for material's sheet StateSettlingTracker (material 1.6+; the served material 1.2.1 has none):
// remembers the state a side or bottom sheet settles to and posts the sheet's settle step on its view
// once per frame until the drag helper stops.
package overlay;

import android.view.View;

public class OverlayManager {
    /** The sheet behavior that settles. */
    public Object behavior;
    /** The sheet's view and the step that continues settling it. */
    public View view;
    public Runnable settleStep;
    public int targetState;
    public boolean settlingPosted;

    public boolean isSettlingPosted() {
        return settlingPosted;
    }

    public void setSettlingPosted(boolean posted) {
        settlingPosted = posted;
    }

    public void continueSettling(int state) {
        continueSettlingToState(state);
    }

    public void continueSettlingToState(int state) {
        targetState = state;
        if (view != null && settleStep != null && !settlingPosted) {
            view.postOnAnimation(settleStep);
            settlingPosted = true;
        }
    }
}
