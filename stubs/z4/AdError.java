// Stand-in for the Google Mobile Ads next-gen SDK (not served by Maven Central): why an ad failed to load or show.
package z4;

public class AdError {
    public enum ErrorCode {
        INTERNAL_ERROR(0), INVALID_REQUEST(1), NETWORK_ERROR(2), NO_FILL(3);

        public final int value;

        ErrorCode(int value) {
            this.value = value;
        }
    }

    private final ErrorCode code;
    private final String message;

    public AdError(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
