package ui.refresh;

/**
 * A search page's pull-to-refresh callback: onRefresh runs when the user pulls the list to
 * refresh it; pages that do not refresh keep the empty default. Callbacks that name the step
 * refresh (the zero page's ListenerAdapter kind 8) get it through onRefresh's default.
 */
public interface SearchViewCallback {
    default void onRefresh() {
        refresh();
    }

    default void refresh() {
    }
}
