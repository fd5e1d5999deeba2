/*
 * Rebuilds the controller's source list on whatever thread runs it. Both mode values lead to the
 * same sourceConfig.refresh call, so mode does not change the outcome.
 */
package app.search4;

public final class SearchRefreshTask implements Runnable {
    public final SearchableController controller;
    public final int mode;

    public SearchRefreshTask(SearchableController searchableController, int mode) {
        this.mode = mode;
        this.controller = searchableController;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                this.controller.sourceConfig.refresh();
                return;
            default:
                this.controller.sourceConfig.refresh();
                return;
        }
    }
}
