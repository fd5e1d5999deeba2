// Stand-in for the Google Mobile Ads next-gen SDK (not served by Maven Central): a loaded icon ad.
package A4;

public interface IconAd extends z4.Ad {
}
