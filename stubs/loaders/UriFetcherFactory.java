// Stand-in for Glide's local-Uri fetcher factory as the app names it.
package loaders;

import android.net.Uri;
import com.bumptech.glide.load.data.DataFetcher;

public interface UriFetcherFactory {
    DataFetcher<Object> openFetcher(Uri uri);
}
