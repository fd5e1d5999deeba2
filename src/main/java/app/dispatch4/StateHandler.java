package app.dispatch4;

import android.view.View;

/** One part of the finder screen that follows the search state. */
public abstract class StateHandler {
    public abstract void onStateChanged(BranchState state);

    /** Shows or hides view; a null view is left alone. */
    public static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
