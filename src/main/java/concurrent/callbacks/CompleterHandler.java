package concurrent.callbacks;

/**
 * Starts the work whose result completes the given completer; the returned object describes the
 * work for debugging.
 */
public interface CompleterHandler {
    Object attachCompleter(Completer completer);
}
