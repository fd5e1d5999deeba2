// Stand-in for Glide's model loader factory as the app names it.
package loaders;

public interface LoaderFactory {
    Loader createCallbacks(LoaderRegistry registry);
}
