/*
 * Produces one of several values chosen by kind, as a Function0. Nothing is cached here: each
 * invoke redoes its work, although kind 1 also stores its result in the static
 * SearchableCache.cachedList. Kind 0 builds a configured object from PreferenceHolder, kinds 2 and
 * 3 return boxed fling velocities, and any other kind creates the search database.
 */
package app.tasks;

import android.app.SearchManager;
import android.content.Context;
import android.view.ViewConfiguration;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.mi.ai.search.business.answers.view.TimedGradientMarkdownTypewriter;
import com.mi.appfinder.ui.globalsearch.view.NestedParentRecyclerView;

import extensions.MarkdownExtension;

import app.finder2.FilterPredicate;

import app.config.DelegatingAdapter;

import io.branch.search.internal.BranchSearchCore;

import java.util.List;

import kotlin.jvm.functions.Function0;

import logging.Logger;

import app.tabs.PreferenceHolder;

import plugin.ComponentModule;

import searchables.SearchableCache;

public final class LazyServiceProvider implements Function0 {
    public final Context context;
    public final int kind;

    public LazyServiceProvider(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        int which = this.kind;
        Context context = this.context;
        switch (which) {
            case 0:
                int revealCount = TimedGradientMarkdownTypewriter.DEFAULT_REVEAL_COUNT;
                // Plugins are added in this order before build(): a default ComponentModule, one
                // wrapping a Glide-backed DelegatingAdapter, one from ComponentModule.create, then
                // MarkdownExtension.
                PreferenceHolder preferenceHolder = new PreferenceHolder(context);
                preferenceHolder.addPlugin(new ComponentModule());
                RequestManager requestManager = Glide.with(context);
                DelegatingAdapter delegatingAdapter = new DelegatingAdapter(requestManager);
                preferenceHolder.addPlugin(new ComponentModule(delegatingAdapter));
                preferenceHolder.addPlugin(ComponentModule.create(context));
                preferenceHolder.addPlugin(new MarkdownExtension());
                return preferenceHolder.build();
            case 1:
                long startMillis = System.currentTimeMillis();
                // Asks the system SearchManager for global-search searchables; the first log gives
                // the count before filtering.
                List searchablesInGlobalSearch = ((SearchManager) context.getSystemService("search")).getSearchablesInGlobalSearch();
                Logger.info("SearchableManager", "initSystemSearchable: " + searchablesInGlobalSearch.size());
                // Removes the entries matched by FilterPredicate(context, 1) in place, so the
                // cached list is the filtered one; for example, 12 found and 3 removed logs 12,
                // then 9 with the elapsed milliseconds.
                searchablesInGlobalSearch.removeIf(new FilterPredicate(context, 1));
                SearchableCache.cachedList = searchablesInGlobalSearch;
                long costMillis = System.currentTimeMillis() - startMillis;
                StringBuilder sb = new StringBuilder("initSystemSearchable: ");
                sb.append(searchablesInGlobalSearch.size());
                sb.append(", cost: ");
                sb.append(costMillis);
                sb.append("ms");
                Logger.info("SearchableManager", sb.toString());
                // Returns TRUE when done; the list itself is reachable only through the static
                // cache.
                return Boolean.TRUE;
            case 2:
                int maxFlingFlag = NestedParentRecyclerView.defaultFlag;
                // The value is scaled to the context's display density, so it differs between
                // devices.
                return Integer.valueOf(ViewConfiguration.get(context).getScaledMaximumFlingVelocity());
            case 3:
                int minFlingFlag = NestedParentRecyclerView.defaultFlag;
                return Integer.valueOf(ViewConfiguration.get(context).getScaledMinimumFlingVelocity());
            default:
                return BranchSearchCore.createDatabase(context);
        }
    }
}
