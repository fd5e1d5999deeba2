// Stand-in for the Google Mobile Ads next-gen SDK internals (not served by Maven Central): a request check that passed.
package ads_mobile_sdk;

public class zzciu {
    public final Object value;

    public zzciu(Object value) {
        this.value = value;
    }
}
