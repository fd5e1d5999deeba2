package app.ads2;

import com.mi.appfinder.common.bean.AdRequestBean;

/**
 * A preload request that MediationComponent.prepareAd kept because the mediation SDK was not
 * initialized yet; running it makes the same request again.
 */
public final class CarouselItem implements Runnable {
    public final MediationComponent component;
    public final AdRequestBean request;
    public final int index;
    public final int kind;

    public CarouselItem(MediationComponent component, AdRequestBean request, int index, int kind) {
        this.component = component;
        this.request = request;
        this.index = index;
        this.kind = kind;
    }

    @Override
    public void run() {
        component.prepareAd(request, index);
    }
}
