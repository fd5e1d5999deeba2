/*
 * Routes a callback or request to the ad object chosen by kind, as a Function1 so it fits where a
 * one-argument function is expected. For kinds 0 to 4, invoke casts target and argument to the
 * pair of types fixed for that kind, takes the object returned by zzg on the target's ad, passes
 * the argument to one of its methods and returns Unit. Any other kind builds and returns a
 * BannerAdWithLoader instead.
 */
package app.ads;

import ads_mobile_sdk.zzbrr;
import ads_mobile_sdk.zzoq;
import ads_mobile_sdk.zzpk;
import ads_mobile_sdk.zzyu;

import ads.banner.BannerAdWithLoader;

import clicks.BestMatchClickHandler;
import clicks.ClickCallback;

import combined.CombinedAd;
import ads.bridge.CombinedAdsBridge;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.reflect.KProperty;

import ads.rewarded.RewardedAdCallback;
import rewarded.RewardedAdHolder;

import app.ads5.AdsSdkBridge;
import sdkbridge.SdkBridgeAd;

// Hands a callback to the ad object selected by kind.
public final class AdsDispatcher implements Function1 {
    /**
     * Fixed per instance; it sets both the expected target type and the expected argument type, so
     * a mismatched pair fails with ClassCastException when invoke runs.
     */
    public final int kind;
    public final Object target;

    public AdsDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object argument) {
        Unit unit = Unit.INSTANCE;
        int which = this.kind;
        Object targetObject = this.target;
        switch (which) {
            case 0:
                MediationAdapter mediationAdapter = (MediationAdapter) targetObject;
                AdRequestHolder adRequestHolder = (AdRequestHolder) argument;
                zzyu registry = mediationAdapter.owner.internalAd.zzg();
                // Kinds 0 and 4 call zzm while holding the registry's monitor, so they cannot
                // interleave with other code synchronized on the same registry; kinds 1 to 3 call
                // without locking.
                synchronized (registry) {
                    registry.zzm(adRequestHolder);
                }
                return unit;
            case 1:
                CombinedAd combinedAd = (CombinedAd) targetObject;
                CombinedAdsBridge combinedAdsBridge = (CombinedAdsBridge) argument;
                combinedAd.internalAd.zzg().zzw(combinedAdsBridge);
                return unit;
            case 2:
                BestMatchClickHandler clickHandler = (BestMatchClickHandler) targetObject;
                ClickCallback clickCallback = (ClickCallback) argument;
                clickHandler.internalAd.zzg().zzA(clickCallback);
                return unit;
            case 3:
                RewardedAdCallback rewardedAdCallback = (RewardedAdCallback) argument;
                KProperty[] properties = RewardedAdHolder.delegatedProperties;
                ((zzbrr) targetObject).zzg().zzx(rewardedAdCallback);
                return unit;
            case 4:
                SdkBridgeAd sdkBridgeAd = (SdkBridgeAd) targetObject;
                AdsSdkBridge adsSdkBridge = (AdsSdkBridge) argument;
                zzyu sdkRegistry = sdkBridgeAd.internalAd.zzg();
                synchronized (sdkRegistry) {
                    sdkRegistry.zzm(adsSdkBridge);
                }
                return unit;
            default:
                zzoq request = (zzoq) argument;
                zzpk provider = (zzpk) targetObject;
                // The provider is passed both as itself and through zze(), and the new banner
                // object is returned in place of Unit.
                return new BannerAdWithLoader(request, provider.zze(), provider);
        }
    }
}
