/*
 * Runnable that moves an EasyRefreshLayout's offset. Kind 0 animates back to 0 with duration 250,
 * or 100 when fastReset is set. Any other kind marks the layout refreshing, sets refreshState to 1
 * and animates to refreshOffset with duration 250.
 */
package ui.refresh;

import com.mi.appfinder.ui.globalsearch.widget.EasyRefreshLayout;

public final class RefreshTask implements Runnable {

    public final int kind;
    public final EasyRefreshLayout layout;

    public RefreshTask(final EasyRefreshLayout layout, final int kind) {
        this.kind = kind;
        this.layout = layout;
    }

    @Override
    public final void run() {
        int delay = 250;
        final EasyRefreshLayout layout = this.layout;
        switch (this.kind) {
            case 0:
                if (layout.fastReset) {
                    delay = 100;
                }
                layout.animateOffsetTo(0, delay);
                break;
            default:
                layout.isRefreshing = true;
                layout.refreshState = 1;
                layout.animateOffsetTo(layout.refreshOffset, 250);
                break;
        }
    }
}
