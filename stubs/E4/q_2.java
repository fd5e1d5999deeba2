// Stand-in for the Google Mobile Ads next-gen SDK (not served by Maven Central): a loaded custom native ad: its media and event callback.
package E4;

public abstract class q_2 implements a {
    public b_2 i;
    private h_2 adEventCallback;

    public h_2 getAdEventCallback() {
        return adEventCallback;
    }

    public void setAdEventCallback(h_2 callback) {
        adEventCallback = callback;
    }
}
