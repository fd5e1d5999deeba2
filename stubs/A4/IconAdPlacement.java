// Stand-in for the Google Mobile Ads next-gen SDK (not served by Maven Central): where an icon ad is placed.
package A4;

public enum IconAdPlacement {
    UNSPECIFIED, HOME_SCREEN, APP_DRAWER, SEARCH
}
