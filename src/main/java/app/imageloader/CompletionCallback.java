/*
 * Reports the end of an operation, either with the Throwable that failed it or as a plain success.
 */
package app.imageloader;

public interface CompletionCallback {
    void onError(Throwable error);

    void onSuccess();
}
