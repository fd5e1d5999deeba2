/*
 * Callback with a start notification and a string result notification.
 */
package app.imagesearch2;

public interface SearchCallback {
    void onStart();

    void onResult(String result);
}
