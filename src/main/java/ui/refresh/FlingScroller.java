/*
 * Drives a fling on an EasyRefreshLayout through an Android Scroller. Each run advances the
 * scroller and posts a ScrollStep carrying the Y change since the previous run to the layout's
 * main handler. Once the scroller reports finished, run also posts stopTask. stop cancels any
 * pending scrollTask, removes queued runs of this object and forces the scroller to finish.
 */
package ui.refresh;

import android.widget.Scroller;

import app.dispatch4.DispatchTask;

import com.mi.appfinder.ui.globalsearch.widget.EasyRefreshLayout;

import java.util.TimerTask;

import scrolling.ScrollStep;

import java.util.Timer;

public final class FlingScroller implements Runnable {
    /**
     * Y from the previous step. It is zero at start and after stop, so Y values 40 then 70 post
     * deltas of 40 and 30.
     */
    public int lastScrollY;
    public final EasyRefreshLayout layout;
    public final Scroller scroller;
    public TimerTask scrollTask;
    public Timer timer;
    public final DispatchTask stopTask;
    public ScrollStep flingRunnable;

    public FlingScroller(final EasyRefreshLayout easyRefreshLayout) {
        this.layout = easyRefreshLayout;
        this.stopTask = new DispatchTask(this, 24);
        this.scroller = new Scroller(easyRefreshLayout.getContext());
        this.timer = new Timer();
    }

    /** The layout that this scroller moves. */
    public final EasyRefreshLayout getOwner() {
        return layout;
    }

    public final void stop() {
        if (this.scrollTask != null) {
            this.scrollTask.cancel();
            this.scrollTask = null;
        }
        this.layout.removeCallbacks(this);
        if (!this.scroller.isFinished()) {
            this.scroller.forceFinished(true);
        }
        // Resetting makes the next fling's first delta measure from zero.
        this.lastScrollY = 0;
    }

    @Override
    public final void run() {
        Timer timer = this.timer;
        // With no timer, run posts nothing, so the scroller is not advanced either.
        if (timer == null) {
            return;
        }
        scroller.computeScrollOffset();
        int y = scroller.getCurrY();
        // Post the scroll delta since the previous step
        this.flingRunnable = new ScrollStep(y - lastScrollY, 8, this);
        this.lastScrollY = y;
        layout.mainHandler.post(this.flingRunnable);
        if (scroller.isFinished()) {
            try {
                // An IllegalStateException from posting the stop task is ignored, so run still
                // returns normally.
                layout.mainHandler.post(this.stopTask);
            } catch (IllegalStateException ignored) {
            }
        }
    }
}
