// Stand-in for the Google Mobile Ads next-gen SDK (not served by Maven Central): the SDK's init status.
package B4;

public class d_2 {
    public final boolean ready;

    public d_2(boolean ready) {
        this.ready = ready;
    }

    @Override
    public String toString() {
        return ready ? "READY" : "NOT_READY";
    }
}
