// Stand-in for the Google Mobile Ads next-gen SDK (not served by Maven Central): the SDK's init config: the app id and request configuration.
package B4;

import z4.B_2;

public class c_2 {
    public final String applicationId;
    public final B_2 requestConfiguration;

    public c_2(String applicationId, B_2 requestConfiguration) {
        this.applicationId = applicationId;
        this.requestConfiguration = requestConfiguration;
    }
}
