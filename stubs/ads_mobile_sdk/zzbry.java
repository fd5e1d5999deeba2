// Stand-in for the Google Mobile Ads next-gen SDK internals (not served by Maven Central): the request task of a full-screen ad.
package ads_mobile_sdk;

public class zzbry extends zzark {
    public zzbry(Object request, zzsq format) {
        super(request, format);
    }
}
