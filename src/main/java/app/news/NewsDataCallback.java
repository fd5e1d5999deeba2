/*
 * Receives either an int error code or a news result with a long value.
 */
package app.news;

import com.mi.appfinder.ui.globalsearch.zeroPage.bean.NewsDataResult;

public interface NewsDataCallback {
    void onError(int i);

    void onNewsData(NewsDataResult newsDataResult, long j);
}
