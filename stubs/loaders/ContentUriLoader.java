// Stand-in for Glide's Uri loader as the app names it: opens content Uris through its factory.
package loaders;

import android.net.Uri;
import com.bumptech.glide.load.data.DataFetcher;

public class ContentUriLoader implements Loader {
    private final UriFetcherFactory factory;

    public ContentUriLoader(UriFetcherFactory factory) {
        this.factory = factory;
    }

    @Override
    public DataFetcher<Object> fetcherFor(Object model) {
        return factory.openFetcher((Uri) model);
    }
}
