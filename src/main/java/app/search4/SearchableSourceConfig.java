/*
 * Serves two separate roles depending on the constructor. Built with a Context and remote config,
 * it holds the list of search sources. refresh rebuilds that list from system searchables and a
 * fixed set of app sources, keeping each only when remote config enables its package. Built with a
 * Class, it lazily creates a java.util.logging Logger named after that class and stores it in the
 * same sources field. Because the fields are shared, each instance must be used only in the role
 * its constructor set up.
 */
package app.search4;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.text.TextUtils;

import app.finder.startup.AppContext;
import app.finder.suggest.BookingSource;
import app.finder.suggest.LazadaSuggestSource;
import app.finder.suggest.MediaSource;
import app.finder.suggest.YouTubeSource;
import app.search.base.AppLaunchTarget;
import app.search.config.SearchRemoteConfig;
import app.search.util.CommonUtils;

import com.mi.appfinder.FinderApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;


public final class SearchableSourceConfig {
    /**
     * volatile, so a list or logger assigned on one thread is seen by others without locking.
     */
    public volatile Object sources;
    public final Object config;
    /**
     * Holds the Context in list mode and a plain monitor object in logger mode.
     */
    public final Object lock;

    public SearchableSourceConfig(Context context, SearchRemoteConfig searchRemoteConfig) {
        this.sources = new CopyOnWriteArrayList();
        this.lock = context;
        this.config = searchRemoteConfig;
    }

    public SearchableSourceConfig(Class<?> cls) {
        this.lock = new Object();
        this.config = cls.getName();
    }

    public void addExternalSources(CopyOnWriteArrayList sources) {
        if ((SearchRemoteConfig) this.config == null) {
            return;
        }
        logging.Logger.i("SearchableSourceConfig", "createExternalSources");
        ArrayList arrayList = new ArrayList();
        // With no application set, none of these extra sources are added.
        android.app.Application finderApplication = AppContext.application;
        if (finderApplication != null) {
            arrayList.add(new BookingSource(finderApplication));
            arrayList.add(new MediaSource(finderApplication, 0));
            arrayList.add(new YouTubeSource(finderApplication));
            arrayList.add(new LazadaSuggestSource(finderApplication));
            arrayList.add(new MediaSource(finderApplication, 1));
        }
        if (!arrayList.isEmpty()) {
            for (int index = 0; index < arrayList.size(); index++) {
                AppLaunchTarget source = (AppLaunchTarget) arrayList.get(index);
                String packageName = source.getComponent().getPackageName();
                // Passes false here, while system sources pass true to the same check.
                if (SearchRemoteConfig.enableSource(packageName, false)) {
                    sources.add(source);
                    SearchRemoteConfig.applySourceConfig(packageName, source);
                }
            }
        }
    }

    public void addSystemSources(CopyOnWriteArrayList sources) {
        boolean fromCache;
        if ((SearchRemoteConfig) this.config == null) {
            return;
        }
        List list = CommonUtils.searchables;
        Context context = (Context) this.lock;
        // A cached searchable list is preferred. Entries from it skip the provider check, which
        // only runs on freshly queried searchables.
        if (list == null) {
            list = ((SearchManager) context.getSystemService("search")).getSearchablesInGlobalSearch();
            fromCache = false;
        } else {
            fromCache = true;
        }
        for (int index = 0; index < list.size(); index++) {
            SearchableInfo searchableInfo = (SearchableInfo) list.get(index);
            if (searchableInfo != null) {
                String suggestPackage = searchableInfo.getSuggestPackage();
                if (!TextUtils.isEmpty(suggestPackage) && SearchRemoteConfig.enableSource(suggestPackage, true) && (fromCache || CommonUtils.hasValidSuggestProvider(context, searchableInfo))) {
                    // The flattened activity name becomes the label, which also defines the
                    // source's equality.
                    String shortString = searchableInfo.getSearchActivity().flattenToShortString();
                    SearchableSource searchableSource = new SearchableSource();
                    searchableSource.label = shortString;
                    searchableSource.info = searchableInfo;
                    sources.add(searchableSource);
                    SearchRemoteConfig.applySourceConfig(searchableInfo.getSuggestPackage(), searchableSource);
                }
            }
        }
    }

    public Logger getLogger() {
        Logger logger = (Logger) this.sources;
        if (logger != null) {
            return logger;
        }
        // Double-checked locking: the unsynchronized read avoids the lock once the logger is set,
        // and the second read inside the lock keeps two threads from each creating one.
        synchronized (this.lock) {
            Logger logger2 = (Logger) this.sources;
            if (logger2 != null) {
                return logger2;
            }
            Logger logger3 = Logger.getLogger((String) this.config);
            this.sources = logger3;
            return logger3;
        }
    }

    public synchronized void refresh() {
        // The new list is built fully before it is assigned, so readers see either the old list or
        // the complete new one, never a partial list. System sources come before external ones.
        CopyOnWriteArrayList copyOnWriteArrayList = new CopyOnWriteArrayList();
        addSystemSources(copyOnWriteArrayList);
        addExternalSources(copyOnWriteArrayList);
        this.sources = copyOnWriteArrayList;
    }
}
