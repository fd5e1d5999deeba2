/*
 * Matches local app entities against a query and keeps either every exact hit or up to five
 * substring hits in matches. getSelected hands matches out as the live list, and removeSelected
 * strips those entities from entities.
 */
package search.sections;

import com.mi.appfinder.common.bean.FinderEntity;

import matching.MatchType;

import java.util.ArrayList;
import java.util.List;

/**
 * Section over local app entities. search clears matches before adding the results of each
 * query.
 */
public final class EntityListSection implements SearchSection {
    public final ArrayList matches;

    public final List entities;

    public EntityListSection(List list) {
        this.entities = list;
        this.matches = new ArrayList();
    }

    @Override // search.sections.SearchSection
    public final String getCode() {
        return "1";
    }

    @Override // search.sections.SearchSection
    public final Object getSelected() {
        // The returned list is the section's own matches, so the next search empties and refills
        // it under the caller.
        return this.matches;
    }

    @Override // search.sections.SearchSection
    public final SearchType getType() {
        return SearchType.LOCAL_APP;
    }

    @Override // search.sections.SearchSection
    public final boolean hasItems() {
        List<FinderEntity> list = this.entities;
        return (list == null || list.isEmpty()) ? false : true;
    }

    @Override // search.sections.SearchSection
    public final boolean hasResults() {
        return this.matches.size() > 0;
    }

    @Override // search.sections.SearchSection, com.mi.appfinder.common.bean.IFinderEntity
    public final boolean isEmpty() {
        List list = this.matches;
        return list == null || list.isEmpty();
    }

    @Override // search.sections.SearchSection
    public final boolean search(String str) {
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        // A null query throws here, and every entity needs a non-null title and matchType.
        String lowerCase = str.toLowerCase();
        for (FinderEntity finderEntity : (List<FinderEntity>) this.entities) {
            String lowerCase2 = finderEntity.title.toString().toLowerCase();
            boolean equalsIgnoreCase = lowerCase2.equalsIgnoreCase(lowerCase);
            // CommonVocabulary entities count as exact whatever their title, so every query keeps
            // them.
            if (equalsIgnoreCase || finderEntity.matchType.equals(MatchType.CommonVocabulary)) {
                arrayList2.add(finderEntity);
            } else if (lowerCase2.contains(lowerCase)) {
                arrayList.add(finderEntity);
            }
        }
        boolean hasExactMatch = arrayList2.size() > 0;
        List list2 = this.matches;
        list2.clear();
        if (hasExactMatch) {
            list2.addAll(arrayList2);
        } else if (arrayList.size() > 0) {
            // Partial hits keep the order of entities and are capped at five. Example: query "cal"
            // with titles Calendar, Calculator and Call leaves three matches and returns false,
            // since none is exact.
            if (arrayList.size() > 5) {
                list2.addAll(arrayList.subList(0, 5));
            } else {
                list2.addAll(arrayList);
            }
        }
        return hasExactMatch;
    }

    @Override // search.sections.SearchSection
    public final void removeSelected() {
        // Removes every entity equal to a match; matches itself stays filled.
        this.entities.removeAll(this.matches);
    }
}
