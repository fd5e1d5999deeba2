/*
 * Static entry point that builds a rewarded ad from a request and schedules RewardedAdContinuation
 * to attach the caller's load callback to it.
 */
package ads.rewarded;

import ads_mobile_sdk.A6_2;
import ads_mobile_sdk.o1_2;
import ads_mobile_sdk.zzbry;
import ads_mobile_sdk.zzjx;
import ads_mobile_sdk.zzko;
import ads_mobile_sdk.zzsq;

import z4.Ad;
import z4.AdLoadCallback;
import z4.AdRequest;

public interface RewardedAdLoader extends Ad {

    public static void loadRewardedAd(AdRequest request, AdLoadCallback callback) {

        zzko adRequestor = zzjx.zza.zza().zzc();
        A6_2 adLoader = zzjx.zza.zza().zzr();

        // The request goes to zzd first and then to zze; the chain passes zzsq.REWARDED and false
        // before zza().zzc() yields the zzbry.
        adLoader.zzd(request);
        zzbry ad =
                ((o1_2) ((o1_2) ((o1_2) adLoader.zze(request))
                        .zzc(zzsq.REWARDED))
                        .zzb(false))
                        .zza()
                        .zzc();

        adRequestor.zzb(new RewardedAdContinuation(ad, callback, null));
    }
}
