/*
 * Holds the NativeAppSearch handed to main-thread dispatch after loading.
 */
package app.finder;

public final class LoaderCallback {
    public final NativeAppSearch loader;
    public LoaderCallback(final NativeAppSearch loader) {
        this.loader = loader;
    }
}
