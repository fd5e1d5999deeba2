// Stand-in for the Google Mobile Ads next-gen SDK (not served by Maven Central): the request configuration (test device ids).
package z4;

import java.util.List;

public class B_2 {
    public final List<String> testDeviceIds;

    public B_2(List<String> testDeviceIds) {
        this.testDeviceIds = testDeviceIds;
    }
}
