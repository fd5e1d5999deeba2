// Stand-in for the Google Mobile Ads next-gen SDK internals (not served by Maven Central): a loaded banner ad.
package ads_mobile_sdk;

import banner.AdEventListener;

public interface zzoq {
    interface Events {
        void zzv(AdEventListener listener);
    }

    Events zzg();

    void zzj();
}
