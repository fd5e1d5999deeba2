// Stand-in for the Google Mobile Ads next-gen SDK (not served by Maven Central): the aspect ratio of a native ad's media.
package E4;

public enum NativeMediaAspectRatio {
    UNKNOWN, ANY, LANDSCAPE, PORTRAIT, SQUARE
}
