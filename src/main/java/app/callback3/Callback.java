/*
 * One-method listener that hands a SearchInAppAdapter to its implementer.
 */
package app.callback3;

import app.finder.adapter.SearchInAppAdapter;

public interface Callback {
    void onEvent(SearchInAppAdapter inAppAdapter);
}
