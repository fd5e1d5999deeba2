// Stand-in for the Google Mobile Ads next-gen SDK internals (not served by Maven Central): hands a full-screen load result to the app's callback.
package ads_mobile_sdk;

import kotlin.jvm.functions.Function1;

import z4.AdLoadCallback;

public class zzbrs extends zzaqs {
    public zzbrs(AdLoadCallback callback, Function1<Object, Object> factory) {
        super(callback, factory);
    }
}
