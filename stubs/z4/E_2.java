// Stand-in for the Google Mobile Ads next-gen SDK (not served by Maven Central): the controller of a video ad.
package z4;

public class E_2 {
    private D_2 callbacks;

    public void setVideoLifecycleCallbacks(D_2 callbacks) {
        this.callbacks = callbacks;
    }

    public D_2 getVideoLifecycleCallbacks() {
        return callbacks;
    }
}
