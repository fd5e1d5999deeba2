// Stand-in for Glide's model loader as the app names it: a fetcher for a model.
package loaders;

import com.bumptech.glide.load.data.DataFetcher;

public interface Loader {
    DataFetcher<Object> fetcherFor(Object model);
}
