/*
 * A plain action entry that holds a suggestion's text and its count, rank and position values.
 */
package app.finder.suggest;

import result.ActionEntry;

public final class SuggestionItem extends ActionEntry {
    public int count;
    public String label;
    public String text;
    public String keyword;
    public int rank;
    public int position;

}
