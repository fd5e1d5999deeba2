// Stand-in for the Google Mobile Ads next-gen SDK internals (not served by Maven Central): the dispatcher that runs each queued load task.
package ads_mobile_sdk;

import kotlin.jvm.functions.Function1;

public final class zzko {
    @SuppressWarnings("unchecked")
    public void zzb(Object task) {
        if (task instanceof Function1) {
            ((Function1<Object, Object>) task).invoke(null);
        } else if (task instanceof Runnable) {
            ((Runnable) task).run();
        }
    }
}
