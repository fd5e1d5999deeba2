/*
 * Ad session contract for search. It is set up through initialize with a context, auth, an enabled
 * flag and an executor provider. It requests, loads, shows and destroys ads by tag, reports
 * readiness, and can be stopped and activated.
 */
package app.search.base;

import app.dispatch2.MultiTypeDispatcher;
import app.finder.search.SearchFillTask;
import camera.capture.ListenerAdapter;

import android.content.Context;

import com.mi.appfinder.common.bean.AdRequestBean;
import com.mi.appfinder.common.bean.Auth;

public interface SearchSession extends AdResultListener {

    void initialize(Context context, Auth auth, boolean enabled, ExecutorProvider executorProvider);

    boolean isReady();

    /**
     * prepareAd, onAdResponse, onQueryChanged and clearCache default to doing nothing, so
     * implementations override only the ones they use.
     */
    default void prepareAd(AdRequestBean request, int index) {
    }

    default void onAdResponse(AdRequestBean request, ListenerAdapter listener) {
    }

    void loadAd(String tag, MultiTypeDispatcher adapter);

    default void onQueryChanged(String query) {}

    void requestAd(AdRequestBean request, int index, SearchFillTask task);

    void destroyAd(String tag, MultiTypeDispatcher adapter);

    void stop();

    void activate();

    String getTag();


    void showAd(String tag, AdRequestBean request, ResultListener holder);

    default void clearCache() {}

}
