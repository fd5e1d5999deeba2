/*
 * Reacts to state changes for one view found inside the search view: a loading state schedules
 * hideRunnable 300 ms later on a handler bound to the looper of ThreadPools.mainHandler, while any
 * other state cancels that pending task and calls setVisible(false) on the view at once.
 */
package app.dispatch4;

import android.os.Handler;
import android.view.View;

import app.thread2.ThreadPools;

import com.mi.appfinder.ui.drawer.view.FinderSearchView;

public final class DelayedHideStateHandler extends StateHandler {
    public final Handler handler;
    public final View target;
    public final DispatchTask hideRunnable = new DispatchTask(this, 0);

    public DelayedHideStateHandler(FinderSearchView searchView) {
        this.target = searchView.findViewById(2131427653);
        this.handler = new Handler(ThreadPools.mainHandler.handler.getLooper());
    }

    @Override // app.dispatch4.StateHandler
    public final void onStateChanged(BranchState state) {
        BranchState loadingState = BranchState.LOADING_STATE;
        DispatchTask dispatchTask = this.hideRunnable;
        Handler handler = this.handler;
        if (state == loadingState) {
            // Returns without touching the view, so during loading its visibility is left to the
            // delayed task.
            handler.postDelayed(dispatchTask, 300L);
            return;
        }
        if (handler.hasCallbacks(dispatchTask)) {
            handler.removeCallbacks(dispatchTask);
        } else {
            handler.removeCallbacks(dispatchTask);
        }
        StateHandler.setVisible(this.target, false);
    }
}
