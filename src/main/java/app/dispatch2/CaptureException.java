package app.dispatch2;

/** An image capture that failed: the message says which step, the cause why. */
public class CaptureException extends Exception {
    public CaptureException(String message, Throwable cause) {
        super(message, cause);
    }
}
