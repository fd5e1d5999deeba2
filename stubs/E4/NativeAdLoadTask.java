// Stand-in for the Google Mobile Ads next-gen SDK (not served by Maven Central): the queued load of a native ad; the result goes to the listener.
package E4;

import ads_mobile_sdk.zzark;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public class NativeAdLoadTask implements Function1<Object, Object> {
    public final zzark request;
    public final NativeAdLoaderCallback listener;

    public NativeAdLoadTask(zzark request, NativeAdLoaderCallback listener, Continuation<?> completion) {
        this.request = request;
        this.listener = listener;
    }

    @Override
    public Object invoke(Object completion) {
        request.zzz((zzark.Callback) listener::onAdFailedToLoad);
        return Unit.INSTANCE;
    }
}
