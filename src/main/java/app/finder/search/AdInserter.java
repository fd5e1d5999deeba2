package app.finder.search;

import app.finder5.ResultMerger;

import com.mi.appfinder.common.bean.FinderEntity;

import java.util.List;

public final class AdInserter implements ResultMerger {
    @Override
    public List mergeResults(List base, List ads, int containerType, int size) {
        // Fallback slots are fixed before any insert. With 10 base items and 2 ads they are
        // indexes 8 and 9.
        int startIndex = base.size() - ads.size();
        for (int i = 0; i < ads.size(); i++) {
            FinderEntity entity = (FinderEntity) ads.get(i);
            int pos = entity.adPos;
            if (pos != -1 && pos < base.size()) {
                base.add(entity.adPos, entity);
            } else if (base.size() > ads.size()) {
                base.add(startIndex + i, entity);
            }
        }
        // base is changed in place and cut to size. With 12 entries and size 10, the last 2 are
        // cleared through the tail view, so only those positions are removed.
        int remaining = base.size() - size;
        List toRemove = null;
        if (remaining > 0) {
            toRemove = base.subList(base.size() - remaining, base.size());
        }
        if (toRemove != null) {
            toRemove.clear();
        }
        return base;
    }

    @Override
    public boolean isCacheValid(int containerType) {
        return containerType == 11 || containerType == 12 || containerType == 21 || containerType == 22;
    }
}
