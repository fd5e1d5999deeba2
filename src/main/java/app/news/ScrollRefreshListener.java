/*
 * Forwards every scroll change in the observed view tree to the banner holder's trackExposure,
 * with no throttling of its own.
 */
package app.news;

import android.view.ViewTreeObserver;

public final class ScrollRefreshListener implements ViewTreeObserver.OnScrollChangedListener {
    public final BannerViewHolder owner;

    public ScrollRefreshListener(BannerViewHolder bannerViewHolder) {
        this.owner = bannerViewHolder;
    }

    @Override // android.view.ViewTreeObserver.OnScrollChangedListener
    public final void onScrollChanged() {
        this.owner.trackExposure();
    }
}
