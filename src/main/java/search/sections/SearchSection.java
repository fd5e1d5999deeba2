package search.sections;

import com.mi.appfinder.common.bean.IFinderEntity;

public interface SearchSection extends IFinderEntity {

    String getCode();

    Object getSelected();

    SearchType getType();

    boolean hasItems();

    boolean hasResults();

    /**
     * Returns true on a match; what counts as a match differs per section.
     */
    boolean search(String string);

    void removeSelected();

    /**
     * Whether the best match already stands for the card of its type, which then stays on the
     * page; no section merges by default, so the duplicate card is removed.
     */
    default boolean isMerged() {
        return false;
    }

    @Override
    boolean isEmpty();
}
