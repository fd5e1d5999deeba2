/*
 * Drives one view's visibility from state changes, in one of two fixed modes. Mode 0, from the
 * no-argument constructor, uses the public view field set by the caller and shows it only in
 * EMPTY_STATE; mode 1 wraps a search view and keeps it visible in every state.
 */
package app.dispatch4;

import android.view.View;

import com.mi.appfinder.ui.drawer.view.FinderSearchView;

public final class ViewVisibilityStateHandler extends StateHandler {
    public final int mode;

    public View view;

    public ViewVisibilityStateHandler() {
        this.mode = 0;
    }

    @Override // app.dispatch4.StateHandler
    public final void onStateChanged(BranchState state) {
        switch (this.mode) {
            case 0:
                if (state == BranchState.EMPTY_STATE) {
                    StateHandler.setVisible(this.view, true);
                    break;
                } else {
                    StateHandler.setVisible(this.view, false);
                    break;
                }
            default:
                StateHandler.setVisible((FinderSearchView) this.view, true);
                break;
        }
    }

    public ViewVisibilityStateHandler(FinderSearchView finderSearchView) {
        this.mode = 1;
        this.view = finderSearchView;
    }
}
