// Stand-in for the Google Mobile Ads next-gen SDK (not served by Maven Central): the events of an icon ad.
package A4;

public interface IconAdEventCallback extends z4.AdEventCallback {
}
