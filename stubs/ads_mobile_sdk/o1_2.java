// Stand-in for the Google Mobile Ads next-gen SDK internals (not served by Maven Central): the steps of a request builder.
package ads_mobile_sdk;

public interface o1_2 {
    A6_2 zzc(zzsq format);

    A6_2 zzb(boolean preload);

    A6_2 zza();
}
