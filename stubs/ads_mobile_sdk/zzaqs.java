// Stand-in for the Google Mobile Ads next-gen SDK internals (not served by Maven Central): hands a load result to the app's callback; a loaded ad
// would first be wrapped by the factory.
package ads_mobile_sdk;

import kotlin.jvm.functions.Function1;

import z4.AdLoadCallback;
import z4.LoadAdError;

public class zzaqs implements zzark.Callback {
    public final AdLoadCallback callback;
    public final Function1<Object, Object> factory;

    public zzaqs(AdLoadCallback callback, Function1<Object, Object> factory) {
        this.callback = callback;
        this.factory = factory;
    }

    @Override
    public void onFailure(LoadAdError error) {
        callback.onAdFailedToLoad(error);
    }
}
