// Stand-in for the Google Mobile Ads next-gen SDK (not served by Maven Central): the response an ad came from.
package z4;

public class ResponseInfo {
    private final String responseId;

    public ResponseInfo(String responseId) {
        this.responseId = responseId;
    }

    public String getResponseId() {
        return responseId;
    }
}
