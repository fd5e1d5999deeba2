// Stand-in for the Google Mobile Ads next-gen SDK (not served by Maven Central): a loaded ad.
package z4;

public interface Ad {
    void destroy();
}
