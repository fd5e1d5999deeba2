/*
 * Signals null state as a NullPointerException subtype, optionally with a message.
 */
package app.coroutine2;

public final class NullStateException extends NullPointerException {
    public NullStateException() {
    }

    public NullStateException(String message) {
        super(message);
    }
}
