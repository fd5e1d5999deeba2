// Stand-in for the Google Mobile Ads next-gen SDK (not served by Maven Central): the queued load of an icon ad; the result goes to the callback.
package A4;

import ads_mobile_sdk.zzark;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import z4.AdLoadCallback;

public class IconAdLoadTask implements Function1<Object, Object> {
    public final zzark request;
    public final AdLoadCallback<IconAd> callback;

    public IconAdLoadTask(zzark request, AdLoadCallback<IconAd> callback, Continuation<?> completion) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public Object invoke(Object completion) {
        request.zzz((zzark.Callback) callback::onAdFailedToLoad);
        return Unit.INSTANCE;
    }
}
