/*
 * Pairs a mode number with the search flags it covers; every mode branch copies the list into a
 * fresh HashSet, so duplicate flags collapse and later edits to the list don't reach the set.
 */
package app.debug2;

import java.util.HashSet;
import java.util.List;

public final class SearchFlagChange {
    public final int mode;
    public final HashSet flags;

    public SearchFlagChange(int mode, List list) {
        this.mode = mode;
        switch (mode) {
            case 1:
                this.flags = new HashSet(list);
                return;
            case 2:
                this.flags = new HashSet(list);
                return;
            default:
                this.flags = new HashSet(list);
                return;
        }
    }
}
