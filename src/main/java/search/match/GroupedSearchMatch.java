/*
 * Search match whose identity appends extraKey to the base unique string, so matches that share
 * uniqueString but differ in extraKey stay separate.
 */
package search.match;

import sources.AppSourceInfo;

public final class GroupedSearchMatch extends SearchMatch {
    public final String extraKey;
    public final boolean pinned;
    public final int priority;

    /**
     * Takes subtitle before uniqueString, the reverse of the base constructor, and swaps them back
     * in the super call.
     */
    public GroupedSearchMatch(String matchTitle, String subtitle, String uniqueString,
                                AppSourceInfo source, String extraKey, boolean pinned, int priority) {
        super(matchTitle, uniqueString, subtitle, source);
        this.extraKey = extraKey;
        this.pinned = pinned;
        this.priority = priority;
    }

    @Override
    public final String getGroupByString() {
        // Groups by the combined key and does not add the user handle hash; uniqueString app with
        // extraKey 2 gives app-2 as both keys.
        return getUniqueString();
    }

    @Override
    public final String getUniqueString() {
        return this.uniqueString + "-" + this.extraKey;
    }
}
