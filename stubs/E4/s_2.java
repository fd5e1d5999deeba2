// Stand-in for the Google Mobile Ads next-gen SDK (not served by Maven Central): a loaded native ad: its texts, images, rating, media and
// event callback.
package E4;

import z4.ResponseInfo;

public abstract class s_2 implements g_2 {
    public interface Data {
        ResponseInfo zzh();
    }

    public String i;
    public Image n;
    public Image j_2;
    public String k;
    public String l;
    public Data g;
    public Double m;
    public b_2 o;
    private h_2 adEventCallback;

    public h_2 getAdEventCallback() {
        return adEventCallback;
    }

    public void setAdEventCallback(h_2 callback) {
        adEventCallback = callback;
    }
}
