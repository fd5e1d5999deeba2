package search.sections;

import java.util.HashMap;

public final class SectionRegistry {
    public HashMap sections;
    public boolean active;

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
}
