/*
 * Turns one widget query into a single-container result for the fader. run asks
 * AppUtils.runStrategyCombine for candidate widgets using the impl's recall helper and drops
 * unusable candidates. It looks up each remaining widget's view in WidgetManager's static cache
 * and wraps it in a WidgetPreviewEntity with a full-match flag. Only the first kept entry
 * survives; the container is recorded with a registered SearchScoreManager when present, then
 * reported. Shared state is WidgetManager's requested-id set and view cache plus the impl's static
 * install flag.
 */
package search.widget;

import app.ai.NamedRunnable;

import app.finder.startup.VaultService;

import app.camera.compat.CompatHelper;

import app.search.config.ColumnFactory;

import app.search.config2.SearchPrefs;

import app.search.score.SearchScoreManager;

import app.search6.ViewFader;

import app.util6.AppUtils;

import app.vault.VaultLocator;

import ads_mobile_sdk.MessageBuilders;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import com.mi.appfinder.common.bean.FinderContainer;
import com.mi.appfinder.common.bean.WidgetPreviewEntity;
import com.mi.appfinder.ui.globalsearch.searchPage.widget.WidgetManager;

import search.match.WidgetInfo;

import report.AppReportHelper;

import app.registry.ServiceRegistry;

import app.extension.SearchExtensionKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import logging.Logger;

public final class WidgetSearchTask implements NamedRunnable {
    public final WidgetSearchImpl impl;
    public final ViewFader callback;
    public final String query;

    public WidgetSearchTask(WidgetSearchImpl widgetSearchImpl, String str, ViewFader viewFader) {
        this.impl = widgetSearchImpl;
        this.query = str;
        this.callback = viewFader;
    }

    @Override // app.ai.NamedRunnable
    public final String getName() {
        return "widget_search";
    }

    @Override
    public final void run() {
        ArrayList arrayList;
        SearchExtensionKey searchExtensionKey;
        List arrayList2 = new ArrayList();
        WidgetSearchImpl widgetSearchImpl = this.impl;
        CompatHelper compatHelper = widgetSearchImpl.recall;
        // Passed as the third argument to runStrategyCombine and not read afterwards here.
        List arrayList3 = new ArrayList();
        String str = this.query;
        List<WidgetInfo> runStrategyCombine = AppUtils.runStrategyCombine(str, compatHelper, arrayList3);
        if (runStrategyCombine == null || runStrategyCombine.isEmpty()) {
            Logger.i("WidgetSearchImp", "getWidgetResult returned for widgets is empty");
            // A null list, not an empty one, marks that nothing was processed, and it still goes
            // inside the reported container.
            arrayList = null;
        } else {
            ColumnFactory columnFactory = widgetSearchImpl.nativeService;
            if (columnFactory != null) {
                // query must be non-null; concat and the later toLowerCase throw on null.
                Logger.i("WidgetSearchImp", "getWidgetResult, query = ".concat(str));
                arrayList = new ArrayList();
                int size = runStrategyCombine.size();
                for (int i = 0; i < size; i++) {
                    WidgetInfo widgetInfo = runStrategyCombine.get(i);
                    if (widgetInfo == null) {
                        Logger.w("WidgetSearchImp", "filter widgetInfo null");
                    } else {
                        String str2 = widgetInfo.widgetId;
                        if (TextUtils.isEmpty(str2)) {
                            Logger.w("WidgetSearchImp", "filter widget id empty");
                        } else {
                            // Ids with the "wd_" prefix are always dropped.
                            boolean specialCase = str2.startsWith("wd_");
                            if (!specialCase && "ma_41e162b19d5f97a16945cb27ec14376b_4x2".equals(str2)) {
                                // The install check runs only while the impl's static field is
                                // still -1, then is reused from it. Only this one id depends on
                                // it, and the id is dropped when the package is missing.
                                if (WidgetSearchImpl.weatherAppInstalled == -1) {
                                    WidgetSearchImpl.weatherAppInstalled = AppReportHelper.isPackageInstalled(widgetSearchImpl.context, "com.miui.weather2") ? 1 : 0;
                                }
                                specialCase = WidgetSearchImpl.weatherAppInstalled == 0;
                            }
                            if (specialCase) {
                                Logger.w("WidgetSearchImp", "filter special case: " + str2);
                            } else {
                                MessageBuilders.logError("handle widget view: ", str2, "WidgetSearchImp");
                                WidgetManager.getInstance();
                                // the first request only registers the widget id; later requests read the cached view
                                View widgetView;
                                if (str2 != null && !str2.isEmpty()) {
                                    CopyOnWriteArraySet requestedIds = WidgetManager.listeners;
                                    // An id requested before reads its view from the cache. A
                                    // missing view only leads to log lines, so the widget is
                                    // skipped this time.
                                    if (requestedIds.contains(str2)) {
                                        ConcurrentHashMap widgetViews = WidgetManager.cache;
                                        if (!widgetViews.containsKey(str2)) {
                                            widgetView = null;
                                        } else {
                                            widgetView = (View) widgetViews.get(str2);
                                        }
                                        if (widgetView == null) {
                                            if (!str2.isEmpty()) {
                                                Logger.d("WidgetManager", "obtain view via vault...");
                                                if ((VaultService) VaultLocator.get() != null) {
                                                    Logger.d("WidgetManager", "...obtain view via vault");
                                                }
                                            }
                                            widgetView = null;
                                        }
                                    } else {
                                        if ((VaultService) VaultLocator.get() != null) {
                                            Logger.d("WidgetManager", "preload widget via vault...");
                                        }
                                        // The first request for an id only records it and yields
                                        // no view. A widget can therefore appear only on a later
                                        // query, once a view sits in the cache.
                                        requestedIds.add(str2);
                                        widgetView = null;
                                    }
                                } else {
                                    widgetView = null;
                                }
                                Logger.d("NativeServiceImpl", "getWidgetView via FinderUI: " + str2);
                                if (widgetView == null) {
                                    Logger.w("WidgetSearchImp", "filter widgetView == null: " + str2);
                                    continue;
                                }
                                String str4 = widgetInfo.word;
                                String lowerWord;
                                // A null word compares as an empty string.
                                if (str4 == null) {
                                    lowerWord = "";
                                } else {
                                    lowerWord = str4.toLowerCase(Locale.getDefault());
                                }
                                String lowerCase = str.toLowerCase(Locale.getDefault());
                                boolean z = true;
                                // A word equal to the query is a full match, and one not
                                // containing it is not. Otherwise the query must cover at least
                                // the percentage in widget_service_match (default 60) of the
                                // word's length. Example: word "weather" with query "weat" gives
                                // 4/7 ≈ 0.57, below 0.6, so not full; "weath" gives 5/7 ≈ 0.71, so
                                // full. The word cannot be empty at the division, since an empty
                                // word contains only an empty query, which is already equal.
                                if (lowerWord.equals(lowerCase)) {
                                    z = true;
                                } else if (!lowerWord.contains(lowerCase)) {
                                    z = false;
                                } else if ((double) lowerCase.length() / lowerWord.length() < ((SharedPreferences) SearchPrefs.getPrefs().payload).getInt("widget_service_match", 60) / 100.0) {
                                    z = false;
                                }
                                arrayList.add(new WidgetPreviewEntity(str2, widgetView, "", widgetInfo.word, "", z));
                                Logger.i("WidgetSearchImp", "getWidgetResult: widget view added, widget: " + str2 + " ; word: " + widgetInfo.word + "; isFullMatch: " + z);
                            }
                        }
                    }
                }
                // size counts the candidates from the strategy, not the entries kept.
                Logger.w("WidgetSearchImp", "Widget getWidgetResult: matched size: " + size + "; result: " + arrayList);
            } else {
                Logger.i("WidgetSearchImp", "getWidgetResult returned for INativeSearchService is null");
                arrayList = null;
            }
        }
        if (arrayList != null && arrayList.size() > 1) {
            // Only the first kept widget is returned.
            arrayList.subList(1, arrayList.size()).clear();
        }
        // The container with this fixed type is added even when the list is null or empty, so the
        // fader always gets exactly one element.
        arrayList2.add(new FinderContainer(null, 38, arrayList));
        // Scoring runs only when widgets were processed and a service is registered under
        // SearchExtensionKey, which must then be a SearchScoreManager.
        if (arrayList != null && (searchExtensionKey = (SearchExtensionKey) ServiceRegistry.services.get(SearchExtensionKey.class)) != null) {
            ((SearchScoreManager) searchExtensionKey).recordSortResult(arrayList2);
        }
        ViewFader viewFader = this.callback;
        // A null callback drops the result after all the work.
        if (viewFader != null) {
            viewFader.reportResult(arrayList2);
        }
    }
}
