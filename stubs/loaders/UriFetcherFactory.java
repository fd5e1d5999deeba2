// Stand-in for Glide's local-Uri fetcher factory as the app names it.
package loaders;

import android.net.Uri;
import com.bumptech.glide.load.data.e_2;

public interface UriFetcherFactory {
    e_2 openFetcher(Uri uri);
}
