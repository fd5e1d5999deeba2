// Stand-in for the Google Mobile Ads next-gen SDK (not served by Maven Central): the queued load of an app open ad; the result goes to the callback.
package x4;

import ads_mobile_sdk.zzark;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import z4.AdLoadCallback;

public class AppOpenAdLoadTask implements Function1<Object, Object> {
    public final zzark request;
    public final AdLoadCallback<?> callback;

    public AppOpenAdLoadTask(zzark request, AdLoadCallback<?> callback, Continuation<?> completion) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public Object invoke(Object completion) {
        request.zzz((zzark.Callback) callback::onAdFailedToLoad);
        return Unit.INSTANCE;
    }
}
