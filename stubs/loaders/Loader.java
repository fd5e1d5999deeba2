// Stand-in for Glide's model loader as the app names it: a fetcher for a model.
package loaders;

import com.bumptech.glide.load.data.e_2;

public interface Loader {
    e_2 fetcherFor(Object model);
}
