// Stand-in for the Google Mobile Ads next-gen SDK internals (not served by Maven Central): a request builder that takes the request in several parts.
package ads_mobile_sdk;

public interface j6_2 extends o1_2 {
    A6_2 zzd(Object request);

    A6_2 zze(Object request);

    A6_2 zzf(Object request);

    A6_2 zzg(Object request);
}
