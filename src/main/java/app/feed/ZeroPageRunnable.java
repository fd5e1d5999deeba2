/*
 * Runnable for the zero page: kind 0 reports exposure of the visible items, and every other kind
 * reloads the page.
 */
package app.feed;

import android.app.Activity;

import app.overlay.OverlayState;
import app.overlay.OverlayManager;

import com.mi.appfinder.ui.globalsearch.overlay.SearchOverlayWindow;
import com.mi.appfinder.ui.globalsearch.zeroPage.SearchZeroPage;

public final class ZeroPageRunnable implements Runnable {

    public final SearchZeroPage page;
    public final int kind;

    public ZeroPageRunnable(SearchZeroPage page, int kind) {
        this.kind = kind;
        this.page = page;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                int pageMode = SearchZeroPage.pageMode;
                // Outside an Activity, exposure is reported only while the overlay manager holds a
                // search overlay window that is shown; with no window, the report is skipped.
                if (!(this.page.getContext() instanceof Activity)) {
                    SearchOverlayWindow overlayWindow = (SearchOverlayWindow) OverlayManager.getInstance().overlayWindow;
                    if (overlayWindow == null || !overlayWindow.isShowing(OverlayState.SHOWN)) {
                        return;
                    }
                }
                ZeroPageListAdapter adapter = this.page.getAdapter();
                // A page without an adapter reports nothing.
                if (adapter != null) {
                    adapter.reportVisibleItemExposure();
                }
                return;

            default:
                SearchZeroPage.reloadPage(this.page);
        }
    }
}
