// Stand-in for the Google Mobile Ads next-gen SDK (not served by Maven Central): why an ad failed to load.
package z4;

public class LoadAdError extends AdError {
    private final ResponseInfo responseInfo;

    public LoadAdError(ErrorCode code, String message, ResponseInfo responseInfo) {
        super(code, message);
        this.responseInfo = responseInfo;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }
}
