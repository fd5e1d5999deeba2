// Stand-in for the Google Mobile Ads next-gen SDK (not served by Maven Central): the response an ad came from and
// its extras (responseExtras).
package z4;

import android.os.Bundle;

public class ResponseInfo {
    private final String responseId;
    public final Bundle responseExtras = new Bundle();

    public ResponseInfo(String responseId) {
        this.responseId = responseId;
    }

    public String getResponseId() {
        return responseId;
    }
}
