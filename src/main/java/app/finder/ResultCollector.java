package app.finder;

import com.mi.appfinder.common.bean.ShortcutEntity;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import search.match.GroupedSearchMatch;

/**
 * kind 0 collects, for each top app's package in turn, that package's shortcut matches from the
 * grouped map. kind 1 turns those matches into shortcut entities, at most 4.
 */
public final class ResultCollector implements Consumer {
    public final Object source;
    public final List results;
    public final int kind;

    public ResultCollector(Object source, List results, int kind) {
        this.source = source;
        this.results = results;
        this.kind = kind;
    }

    @Override
    public void accept(Object o) {
        if (kind == 0) {
            List group = (List) ((Map) source).get(o);
            if (group != null) {
                results.addAll(group);
            }
            return;
        }
        GroupedSearchMatch item = (GroupedSearchMatch) o;
        if (results.size() < 4) {
            NativeAppSearch searcher = ((ZeroQueryTask) source).searcher;
            results.add(new ShortcutEntity(-1, item.uniqueString, searcher.getShortcutTitle(item), item.subtitle, 2, 0,
                    item.extraKey, item.pinned, item.priority, item.source.componentName));
        }
    }
}
