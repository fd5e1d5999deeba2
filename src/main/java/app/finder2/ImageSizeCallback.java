/*
 * Picks a card layout for a search result from the shape of a loaded bitmap. holder carries the
 * SearchResultPage, a cache key and the FinderContainer. When the bitmap arrives, the key is
 * removed from the page's search cache and the container is added with entry type 41, 42 or 43.
 */
package app.finder2;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Pair;

import app.glide.GlideImageCallback;
import app.image.ImageTarget;

import com.mi.appfinder.common.bean.FinderContainer;
import com.mi.appfinder.ui.globalsearch.searchPage.SearchResultPage;

public final class ImageSizeCallback extends ImageTarget {
    public final GlideImageCallback holder;

    public ImageSizeCallback(GlideImageCallback holder) {
        this.holder = holder;
    }

    @Override
    public final void onLoadCleared(Drawable drawable) {
    }

    @Override
    public final void onResourceReady(Object obj) {
        Bitmap bitmap = (Bitmap) obj;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Pair pair = new Pair(Integer.valueOf(width), Integer.valueOf(height));
        SearchResultPage searchResultPage = (SearchResultPage) this.holder.first;
        searchResultPage.getSearchCacheMap().remove((String) this.holder.second);
        // The sides become floats so the ratio below is not truncated by integer division.
        float floatValue = ((Integer) pair.first).intValue();
        float floatValue2 = ((Integer) pair.second).intValue();
        FinderContainer container = (FinderContainer) this.holder.third;
        // Example: 1200x800 gives 1.5 and type 42; 800x800 or 600x900 gives 43; a zero side gives
        // 41 and avoids dividing by zero.
        if (floatValue == 0.0f || floatValue2 == 0.0f) {
            searchResultPage.addAppEntry(container, 41, false);
        } else if (floatValue / floatValue2 > 1.0f) {
            searchResultPage.addAppEntry(container, 42, false);
        } else {
            searchResultPage.addAppEntry(container, 43, false);
        }
    }
}
