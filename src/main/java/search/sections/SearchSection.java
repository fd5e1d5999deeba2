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

    @Override
    boolean isEmpty();
}
