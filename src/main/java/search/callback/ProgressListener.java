/*
 * Callback receiving a progress value as an int; callers set its range.
 */
package search.callback;

public interface ProgressListener {
    void onProgress(int progress);
}
