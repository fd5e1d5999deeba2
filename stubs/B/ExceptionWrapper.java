// Stand-in for CameraX's exception that a cancelled camera operation fails its future with (CameraX is
// not served): a message and the cancellation as its cause.
package B;

public final class ExceptionWrapper extends Exception {
    public ExceptionWrapper(String message, Throwable cause) {
        super(message, cause);
    }
}
