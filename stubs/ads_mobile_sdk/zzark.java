// Stand-in for the Google Mobile Ads next-gen SDK internals (not served by Maven Central): one ad request task. There is no ad server here, so every
// request is answered with NO_FILL through its callback.
package ads_mobile_sdk;

import z4.AdError;
import z4.LoadAdError;

public class zzark {
    public interface Callback {
        void onFailure(LoadAdError error);
    }

    public final Object request;
    public final zzsq format;

    public zzark(Object request, zzsq format) {
        this.request = request;
        this.format = format;
    }

    public void zzz(Object callback) {
        if (callback instanceof Callback) {
            ((Callback) callback).onFailure(new LoadAdError(AdError.ErrorCode.NO_FILL, "No fill.", null));
        }
    }
}
