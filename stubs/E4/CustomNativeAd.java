// Stand-in for the Google Mobile Ads next-gen SDK (not served by Maven Central): a loaded custom native ad.
package E4;

public interface CustomNativeAd extends z4.Ad {
}
