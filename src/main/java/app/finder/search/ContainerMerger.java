/*
 * Keeps one FinderContainer per container type in a map, folding type 13 into key 11, and combines
 * fresh search responses with the stored entries. mergeResponse sends each incoming container
 * either to an in-place element merge, when the ResultMerger reports the type as cacheable, or to
 * putContainer, which replaces the stored entry. Map access runs through synchronized methods, so
 * responses are applied one at a time.
 */
package app.finder.search;

import app.finder.json.MultiImageHolder;
import app.finder5.ResultMerger;

import com.mi.appfinder.common.bean.FinderContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ContainerMerger {
    public HashMap containers;
    public ResultMerger merger;

    public final synchronized void mergeResponse(MultiImageHolder response) {
        List<FinderContainer> newContainers = (List<FinderContainer>) response.primary;
        if (newContainers == null) {
            return;
        }
        for (FinderContainer container : newContainers) {
            int type = container.mContainerType;
            int key;
            // Type 13 is looked up under key 11, which is where putContainer stores it.
            if (type == 13) {
                key = 11;
            } else {
                key = type;
            }
            FinderContainer existing = (FinderContainer) this.containers.get(Integer.valueOf(key));
            // A cacheable type with no stored container is dropped rather than stored.
            if (this.merger.isCacheValid(type)) {
                if (existing != null) {
                    mergeElements(type, container, existing);
                }
            } else {
                putContainer(type, container, 2, existing);
            }
        }
    }

    public final synchronized void putContainer(int type, FinderContainer newContainer, int mode, FinderContainer oldContainer) {
        ResultMerger resultMerger = this.merger;
        FinderContainer container = newContainer;
        // In replace mode with a non-empty stored list, a positive shouldFilter keeps the stored
        // type and elements and takes only the new title.
        if (oldContainer != null && oldContainer.mElements != null && !oldContainer.mElements.isEmpty() && mode == 2 && resultMerger.shouldFilter(type, oldContainer.mElements, container.mElements)) {
            container = new FinderContainer(container.mTitle, oldContainer.mContainerType, oldContainer.mElements);
        }
        if (mode == 1 && resultMerger.shouldFilter(type, container.mElements, null)) {
            container = new FinderContainer(container.mTitle, container.mContainerType, container.mElements);
        }
        if (type == 13) {
            this.containers.put(11, container);
        } else {
            this.containers.put(type, container);
        }
    }

    /**
     * Returns a new list in HashMap order, which is unspecified. Each source's thread stores and
     * copies through this lock, so a copy never meets another source's store.
     */
    public final synchronized ArrayList getContainers() {
        return new ArrayList(this.containers.values());
    }

    public final void mergeElements(int containerType, FinderContainer container, FinderContainer existing) {
        if (existing.mElements != null && !existing.mElements.isEmpty() && container.mElements != null && !container.mElements.isEmpty()) {
            // The return value is ignored, so the merge relies on mergeResults changing the stored
            // list in place. AdInserter does this and then trims the list back to its earlier
            // length.
            merger.mergeResults(existing.mElements, container.mElements, containerType, existing.mElements.size());
        }
    }
}
