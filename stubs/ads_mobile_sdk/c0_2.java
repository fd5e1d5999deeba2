// Stand-in for the Google Mobile Ads next-gen SDK internals (not served by Maven Central): a request builder.
package ads_mobile_sdk;

public interface c0_2 extends o1_2 {
}
