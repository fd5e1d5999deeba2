/*
 * Turns a typed query into app and shortcut results. NormalQueryTask builds it from a
 * NativeAppSearch's recall helpers, the loaded app matches and the shortcut data. run re-ranks
 * both lists with AppUtils.runStrategyCombine and converts the matches to AppEntity and
 * ShortcutEntity objects. It then wraps them in two FinderContainers, lets an optional
 * SearchExtensionKey service record them, and hands them to the ViewFader. All inputs are fixed at
 * construction, so each instance carries one query.
 */
package app.finder;

import android.content.ComponentName;
import android.os.UserHandle;
import android.text.TextUtils;

import app.ai.NamedRunnable;
import app.extension.SearchExtensionKey;
import logging.Logger;
import app.registry.ServiceRegistry;
import app.search6.ViewFader;
import app.task.SetHolder;
import app.util6.AppUtils;

import com.mi.appfinder.common.bean.AppEntity;
import com.mi.appfinder.common.bean.FinderContainer;
import com.mi.appfinder.common.bean.FinderEntity;
import com.mi.appfinder.common.bean.ShortcutEntity;

import io.sentry.internal.debugmeta.c_2;

import java.util.ArrayList;
import java.util.List;

import search.match.GroupedSearchMatch;
import search.match.SearchMatch;

public final class KeySearchTask implements NamedRunnable {
    public final ViewFader callback;
    public final String query;
    public final NativeAppSearch searcher;
    public final SearchResult appResults;
    public final c_2 shortcutData;
    /**
     * Maximum number of app entities run emits; shortcuts have their own fixed cap.
     */
    private final int limit;

    public KeySearchTask(NativeAppSearch searcher, String query, SearchResult appResults, c_2 shortcutData, int limit, ViewFader callback) {
        this.searcher = searcher;
        this.query = query;
        this.appResults = appResults;
        this.shortcutData = shortcutData;
        this.limit = limit;
        this.callback = callback;
    }

    @Override
    public final String getName() {
        return "NativeTask-keySearchDataSolve";
    }

    @Override
    public final void run() {
        ArrayList<FinderContainer> finderContainers = new ArrayList<>();
        // Both lists are re-ranked against the query by their own recall helper; elements are read
        // back as SearchMatch for apps and GroupedSearchMatch for shortcuts.
        List list_v2_app = AppUtils.runStrategyCombine(this.query, searcher.appsRecall, this.appResults.apps);
        List list_v2_shortcut = AppUtils.runStrategyCombine(this.query, searcher.shortcutsRecall, (ArrayList) this.shortcutData.h);
        ArrayList<FinderEntity> appEntity = new ArrayList<>();
        int i;
        for (i = 0; i < list_v2_app.size(); ++i) {
            SearchMatch item = (SearchMatch) list_v2_app.get(i);
            // Null matches and matches without a source are skipped because the entity needs the
            // source's component.
            if ((item == null) || (item.source == null)) continue;
            ComponentName componentName = item.source.componentName;
            String pkgName = componentName.getPackageName();
            // Packages listed in SetHolder.entries are left out and do not count toward the limit.
            if (!SetHolder.entries.contains(pkgName)) {
                UserHandle userHandle = item.userHandle;
                AppEntity entity = new AppEntity(-1, pkgName, item.matchTitle, "", 1, 0, componentName, userHandle);
                entity.matchType = item.matchType;
                appEntity.add(entity);
                // Checked after each add, so at most limit apps are kept; with limit 6 the loop
                // stops right after the sixth.
                if (appEntity.size() >= this.limit) {
                    break;
                }
            }
        }
        Logger.debug("AppFinder\uFF1ANativeAppSearchImp", "Apps getTitleMatchAndSortResult: " + appEntity);

        ArrayList<FinderEntity> shortcutEntity = new ArrayList<>();
        for (i = 0; i < list_v2_shortcut.size(); ++i) {
            GroupedSearchMatch item = (GroupedSearchMatch) list_v2_shortcut.get(i);
            // A shortcut needs an extraKey and must not duplicate a contacts shortcut already
            // accepted; isIssueShortcut only looks at the shortcuts collected so far in this loop.
            if (item != null && !TextUtils.isEmpty(item.extraKey) && !NativeAppSearch.isIssueShortcut(shortcutEntity, item)) {
                if (item.source != null) {
                    String title = this.searcher.getShortcutTitle(item);
                    ComponentName componentName = item.source.componentName;
                    ShortcutEntity shortcutEntity1 = new ShortcutEntity(
                            -1, item.uniqueString, title, item.subtitle, 2, 0, item.extraKey, item.pinned, item.priority, componentName);
                    shortcutEntity.add(shortcutEntity1);
                    // The test runs after the add, so up to five shortcuts are kept.
                    if (shortcutEntity.size() > 4) {
                        break;
                    }
                }
            }
        }
        Logger.debug("AppFinder\uFF1ANativeAppSearchImp", "Shortcuts getTitleMatchAndSortResult: " + shortcutEntity);
        // Both containers are added even when empty, tagged 21 for apps and 22 for shortcuts.
        finderContainers.add(new FinderContainer(null, 21, appEntity));
        finderContainers.add(new FinderContainer(null, 22, shortcutEntity));

        // The extension is optional; when none is registered the result is reported without being
        // recorded.
        Object service = ServiceRegistry.services.get(SearchExtensionKey.class);
        SearchExtensionKey extension = (SearchExtensionKey) (service != null ? service : null);
        if (extension != null) {
            extension.recordSortResult(finderContainers);
        }
        this.callback.reportResult(finderContainers);
    }
}
