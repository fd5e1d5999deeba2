package ui.refresh;

/**
 * A search page's pull-to-refresh callback: onRefresh runs when the user pulls the list to
 * refresh it; pages that do not refresh keep the empty default.
 */
public interface SearchViewCallback {
    default void onRefresh() {
    }
}
