/*
 * Picks the container element whose ActionEntry text1 equals the query. The section works directly
 * on the container's own mElements list, so removeSelected deletes from the container itself.
 */
package search.sections;

import com.mi.appfinder.common.bean.FinderContainer;
import com.mi.appfinder.common.bean.FinderEntity;

import result.ActionEntry;

public final class ContainerSearchSection extends AbstractSearchSection {
    public final FinderContainer container;

    public ContainerSearchSection(SearchType searchType, FinderContainer finderContainer) {
        super(searchType, finderContainer.mElements);
        this.container = finderContainer;
    }

    @Override // search.sections.AbstractSearchSection
    public final String getItemText(Object obj) {
        // Every element must be an ActionEntry, otherwise this cast throws.
        return ((ActionEntry) ((FinderEntity) obj)).text1;
    }
}
