/*
 * Immutable pair of a MultiImageHolder and an int count, both set in the constructor.
 */
package app.crashlog;

import app.finder.json.MultiImageHolder;

public final class CountedItem {

    public final int count;
    public final MultiImageHolder item;

    public CountedItem(final MultiImageHolder multiImageHolder, final int n) {
        item = multiImageHolder;
        count = n;
    }
}
