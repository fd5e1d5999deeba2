package app.core;

/** A listener for handling errors. */
public interface ErrorListener {

    /**
     * Handles an {@link Exception} that has occurred.
     *
     * @param e The {@link Exception} that occurred.
     */
    void onError(Exception e);
}
