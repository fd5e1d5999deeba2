/*
 * Callback told when the item at an index becomes selected or deselected.
 */
package search.callback;

public interface SelectionListener {

    void onSelectionChanged(int index, boolean selected);
}
