package app.dispatch5;

import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAd;
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAdError;
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAdManager;

import java.util.List;

/**
 * A node with a kind tag: the chunk list of a property buffer (target is the chunk's array, next
 * the following chunk), a provider over target and argument, or the Columbus ad manager's listener
 * that hands the result to its loader (kind 13: ads.columbus.ColumbusAdLoader with the container
 * callback in argument; kind 24: app.ads4.ColumbusAdLoader).
 */
public final class TaskDispatcher implements NativeAdManager.NativeAdManagerListener {
    public final int kind;
    public final Object target;
    public final Object argument;
    public final boolean flag;
    public Object next;

    public TaskDispatcher(int kind, Object target, Object argument, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
        this.flag = flag;
    }

    public TaskDispatcher(int kind, Object target, Object argument) {
        this(kind, target, argument, false);
    }

    @Override
    public void onAdLoaded(List<NativeAd> ads) {
        if (kind == 13) {
            ((ads.columbus.ColumbusAdLoader) target).onAdLoaded(ads, (ads.columbus.ContainerCallback) argument);
        } else {
            ((app.ads4.ColumbusAdLoader) target).onAdLoaded(ads);
        }
    }

    @Override
    public void onAdError(NativeAdError error) {
        if (kind == 13) {
            ((ads.columbus.ColumbusAdLoader) target).onAdError(error, (ads.columbus.ContainerCallback) argument);
        } else {
            ((app.ads4.ColumbusAdLoader) target).onAdError(error);
        }
    }
}
