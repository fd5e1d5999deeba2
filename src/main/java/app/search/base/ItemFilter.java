/*
 * Answers whether the item identified by an int should be visible.
 */
package app.search.base;

public interface ItemFilter {
    boolean isVisible(int target);
}
