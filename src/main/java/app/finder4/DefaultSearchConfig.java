/*
 * Search config that supplies no search config, ad provider or item filter, and reports itself
 * disabled. Its only real content is the recaller lists that getAdsForPosition returns from the
 * shared AlgorithmRegistry map.
 */
package app.finder4;

import app.algorithm.AlgorithmRegistry;
import app.delegate.TaggedDelegate;
import app.dispatch3.DispatchHolder;
import app.recall.BaseRecaller;
import app.recall.KeywordRecaller;
import app.search.base.AbstractSearchConfig;
import app.search.config.ColumnFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public final class DefaultSearchConfig extends AbstractSearchConfig {


    @Override
    public final DispatchHolder getSearchConfig() {
        return null;
    }

    @Override
    public final ColumnFactory getAdProvider() {
        return null;
    }

    @Override
    public final boolean isEnabled() {
        return false;
    }

    @Override
    public final TaggedDelegate getItemFilter() {
        return null;
    }

    @Override
    public final List getAdsForPosition(int position) {
        LinkedHashMap algorithms = AlgorithmRegistry.algorithms;
        // Defaults are installed only while the shared map is empty: keys 1 and 2 get keyword
        // recallers and key 43 gets a BaseRecaller. If another entry got there first, none are
        // added. Any other position returns null.
        if (algorithms.isEmpty()) {
            ArrayList recallList = new ArrayList();
            recallList.add(new KeywordRecaller("algorithm_app_drawer"));

            algorithms.put(1, recallList);
            recallList = new ArrayList();

            recallList.add(new KeywordRecaller("algorithm_shortcut_drawer"));
            algorithms.put(2, recallList);
            recallList = new ArrayList();

            recallList.add(new BaseRecaller("algorithm_setting", false));
            algorithms.put(43, recallList);

        }



        return (List) algorithms.get(position);
    }

}
