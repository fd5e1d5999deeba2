/*
 * Calls the banner holder's trackExposure each time its window gains focus; losing focus does
 * nothing.
 */
package app.news;

import android.view.ViewTreeObserver;

public final class WindowFocusRefreshListener implements ViewTreeObserver.OnWindowFocusChangeListener {
    public final BannerViewHolder owner;

    public WindowFocusRefreshListener(BannerViewHolder bannerViewHolder) {
        this.owner = bannerViewHolder;
    }

    @Override // android.view.ViewTreeObserver.OnWindowFocusChangeListener
    public final void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            this.owner.trackExposure();
        }
    }
}
