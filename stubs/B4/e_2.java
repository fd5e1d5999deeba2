// Stand-in for the Google Mobile Ads next-gen SDK (not served by Maven Central): told when the SDK's init completes.
package B4;

public interface e_2 {
    void a(d_2 status);
}
