// Stand-in for a library's throwable handler as the app names it: rethrows a wrapped throwable.
package failure;

public interface ThrowableHandler {
    Object throwUnchecked(ThrowableWrapper holder);
}
