// Stand-in for the Google Mobile Ads next-gen SDK (not served by Maven Central): where the AdChoices icon sits.
package z4;

public enum AdChoicesPlacement {
    TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
}
