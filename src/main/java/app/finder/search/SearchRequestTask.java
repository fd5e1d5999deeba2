/*
 * Runs one of four ad operations on the search session, chosen by the type given at construction:
 * 0 destroys, 1 loads, 2 preloads, and any other value shows ads. Each branch checks isCancelled
 * first and does nothing once the task is cancelled. The destroy, load and show calls carry a
 * MultiTypeDispatcher built from this task and a fixed tag. The preload call takes no dispatcher.
 */
package app.finder.search;

import app.dispatch2.MultiTypeDispatcher;

import app.finder5.SearchParams;
import app.finder5.SearchTask;
import app.search.base.SearchSession;
import app.search6.SearchSourceManager;
import app.dorrinia.DorriNiaAppManager;
import observers.Observer;
import logging.Logger;

public final class SearchRequestTask extends SearchTask {
    public final int type;

    public SearchRequestTask(SearchParams layer, SearchSourceManager component, SearchSession ownerRef, DorriNiaAppManager task, String query, Observer handler, int type) {
        super(layer, component, ownerRef, task, query, handler);
        this.type = type;
    }

    @Override
    public void run() {
        switch (type) {
            case 0:
                if (!isCancelled()) {
                    SearchSession searchSession = this.component;
                    // With no session set, the task ends without making the call.
                    if (searchSession != null) {
                        MultiTypeDispatcher multiTypeDispatcher = new MultiTypeDispatcher(this, 2);
                        searchSession.destroyAd(queryText, multiTypeDispatcher);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                if (!isCancelled()) {
                    SearchSession searchSession2 = this.component;
                    if (searchSession2 != null) {
                        MultiTypeDispatcher multiTypeDispatcher2 = new MultiTypeDispatcher(this, 3);
                        searchSession2.loadAd(queryText, multiTypeDispatcher2);
                        return;
                    }
                    return;
                }
                return;
            case 2:
                if (!isCancelled()) {
                    Logger.i("PreloadSearchRequest", "preload request begin");
                    // Preloading passes the layer's ad request and source type instead of the
                    // query text.
                    this.component.prepareAd(layer.adRequest, layer.sourceType);
                    return;
                }
                return;
            default:
                if (!isCancelled()) {
                    MultiTypeDispatcher multiTypeDispatcher3 = new MultiTypeDispatcher(this, 5);
                    Logger.i("ShoppingAdSearchRequest", "Shopping Ad request begin");
                    // Shows ads for the query text, using the layer's ad request.
                    this.component.showAd(queryText, this.layer.adRequest, multiTypeDispatcher3);
                    return;
                }
                return;
        }
    }
}
