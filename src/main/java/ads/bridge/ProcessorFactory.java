package ads.bridge;

import ads.rewarded.RewardedAdImpl;

import ads_mobile_sdk.InternalAppOpenAd;
import ads_mobile_sdk.InternalInterstitialAd;
import ads_mobile_sdk.zzbrr;

import app.ads5.AppOpenAdWrapper;

import kotlin.jvm.functions.Function1;

/**
 * Creates the wrapper for an SDK ad object; the kind selects the input and wrapper type.
 */
public final class ProcessorFactory implements Function1<Object, Object> {
    
    /**
     * These are shared instances for kinds 0, 1 and 2. The kind is final, so an instance never
     * changes its wrapper type.
     */
    public static final ProcessorFactory FIRST_FACTORY = new ProcessorFactory(0);
    public static final ProcessorFactory SECOND_FACTORY = new ProcessorFactory(1);
    public static final ProcessorFactory THIRD_FACTORY = new ProcessorFactory(2);
    
    /** Selects which wrapper is created. */
    public final int kind;

    /**
     * Instantiates a new processor factory.
     *
     * @param kind selects which wrapper is created
     */
    public ProcessorFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object payload) {
        // The payload must match the kind, or the cast throws ClassCastException. Any kind other
        // than 0 or 1 takes the app-open branch.
        switch (kind) {
            case 0:
                InternalInterstitialAd interstitialAd = (InternalInterstitialAd) payload;
                return new InterstitialAdWrapper(interstitialAd);
            case 1:
                zzbrr zzbrr = (zzbrr) payload;
                return new RewardedAdImpl(zzbrr);
            default:
                InternalAppOpenAd appOpenAd = (InternalAppOpenAd) payload;
                return new AppOpenAdWrapper(appOpenAd);
        }
    }

}
