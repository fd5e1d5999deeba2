/*
 * Callback with one method for a failed outcome and one for success, each taking a string.
 */
package app.drasatia;

public interface SessionCallback {
    void onFailure2(String str);

    void onSuccess2(String str);
}
