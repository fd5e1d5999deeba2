package search.sections;

import java.util.HashMap;

public final class SectionRegistry {
    public HashMap<Object, SearchSection> sections;
    public boolean enabled;
    /** Set once a best-match pass has seen sections; local files are then no longer added. */
    public boolean isBestMatch;

    /**
     * Keeps the first section registered for each SearchType; later ones of the same type are
     * ignored.
     */
    public final void addSection(SearchSection searchSection) {
        HashMap hashMap = this.sections;
        if (hashMap.containsKey(searchSection.getType())) {
            return;
        }
        hashMap.put(searchSection.getType(), searchSection);
    }

    /** Best-match order: a section of an earlier SearchType comes first. */
    public final int compareSections(SearchSection first, SearchSection second) {
        return Integer.compare(first.getType().ordinal(), second.getType().ordinal());
    }
}
