/*
 * Base for sections that pick at most one item from a list by exact, case-insensitive text. search
 * walks the items, asks the subclass's getItemText for each one's text, and remembers the first
 * hit as selected, with its position in selectedIndex. hasResults and isEmpty read only selected.
 * removeSelected uses selectedIndex to delete that item from the same list, so it assumes the list
 * is mutable and unchanged since the search.
 */
package search.sections;

import java.util.List;

public abstract class AbstractSearchSection implements SearchSection {
    public final List items;
    /**
     * -1 means no selection; search sets it, and a miss or removeSelected puts it back to -1.
     */
    public int selectedIndex = -1;
    public Object selected;
    public final SearchType type;

    public AbstractSearchSection(SearchType type, List list) {
        this.type = type;
        this.items = list;
    }

    @Override // search.sections.SearchSection
    public final String getCode() {
        switch (this.type) {
            case ONLINE_APP:
            default:
                // ONLINE_APP and any type not listed, such as LOCAL_APP or TOGGLES, give the
                // four-letter string "null", not a null reference.
                return "null";
            case SETTINGS:
                return "3";
            case LOCAL_FILE:
            case LOCAL_FILE_SEARCHABLE:
                return "4";
            case LOCAL_NOTES:
                return "7";
            case LOCAL_MMS:
            case LOCAL_MMS_PROVIDER:
                return "8";
            case LOCAL_CONTACTS:
                return "5";
            case LOCAL_SHORTCUTS:
                return "6";
        }
    }

    @Override // search.sections.SearchSection
    public final Object getSelected() {
        return this.selected;
    }

    public abstract String getItemText(Object obj);

    @Override // search.sections.SearchSection
    public final SearchType getType() {
        return this.type;
    }

    @Override // search.sections.SearchSection
    public final boolean hasItems() {
        List list = this.items;
        return (list == null || list.isEmpty()) ? false : true;
    }

    @Override // search.sections.SearchSection
    public final boolean hasResults() {
        return this.selected != null;
    }

    @Override // search.sections.SearchSection, com.mi.appfinder.common.bean.IFinderEntity
    public final boolean isEmpty() {
        return !hasResults();
    }

    @Override // search.sections.SearchSection
    public final boolean search(String str) {
        int i;
        List list = this.items;
        boolean z = false;
        // An empty or null list returns false before the selection is touched, so a previous hit
        // survives.
        if (list == null || list.isEmpty()) {
            return false;
        }
        int i2 = 0;
        while (true) {
            if (i2 >= list.size()) {
                i2 = -1;
                break;
            }
            String itemText = getItemText(list.get(i2));
            // Items with null text are skipped, and a null query never matches. Example: items
            // with texts "Wi-Fi" and "wifi" and query "WIFI" select index 1.
            if (itemText != null && itemText.equalsIgnoreCase(str)) {
                break;
            }
            i2++;
        }
        if (i2 >= 0) {
            z = true;
        }
        if (z) {
            this.selectedIndex = i2;
            this.selected = list.get(i2);
            return z;
        }
        i = -1;
        this.selectedIndex = i;
        this.selected = null;
        return z;
    }

    @Override // search.sections.SearchSection
    public final void removeSelected() {
        int i = this.selectedIndex;
        // Only the index is cleared and selected keeps the removed item, so a second call without
        // a new search removes nothing.
        if (i >= 0) {
            this.items.remove(i);
            this.selectedIndex = -1;
        }
    }
}
