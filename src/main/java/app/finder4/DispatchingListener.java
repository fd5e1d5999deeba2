package app.finder4;

import app.ad.LoadTask;
import app.finder.json.MultiImageHolder;
import observers.Observer;
import app.thread2.ThreadPools;

/**
 * Posts each result for the target task to ThreadPools.serialExecutor. Mode 0 maps to LoadTask
 * kind 1, mode 1 to kind 3, and any other mode to kind 2.
 */
public final class DispatchingListener implements Observer {
    public final int mode;
    public final BranchSearchTask target;


    public DispatchingListener(BranchSearchTask targetP, int modeP) {
        this.mode = modeP;
        this.target = targetP;
    }

    @Override
    public final void onResult(MultiImageHolder holder) {
        switch (this.mode) {
            case 0:
                ThreadPools.serialExecutor.execute(new LoadTask(target, 1, holder, 7));
                return;
            case 1:
                ThreadPools.serialExecutor.execute(new LoadTask(target, 3, holder, 7));
                return;
            default:
                ThreadPools.serialExecutor.execute(new LoadTask(target, 2, holder, 7));
        }
    }
}
