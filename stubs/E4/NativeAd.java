// Stand-in for the Google Mobile Ads next-gen SDK (not served by Maven Central): a loaded native ad.
package E4;

public interface NativeAd extends z4.Ad {
}
