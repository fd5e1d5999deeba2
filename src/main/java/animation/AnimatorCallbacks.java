/*
 * Receiver for animation progress fractions and for start and finish notifications.
 */
package animation;

public interface AnimatorCallbacks {

    void onProgress(float fraction);

    void onStarted();

    void onFinished();
}
