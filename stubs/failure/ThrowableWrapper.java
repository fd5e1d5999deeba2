// Stand-in for a library's checked-throwable carrier as the app names it.
package failure;

public class ThrowableWrapper extends RuntimeException {
    public ThrowableWrapper(Throwable cause) {
        super(cause);
    }
}
