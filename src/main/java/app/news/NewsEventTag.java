/*
 * Marker interface with no members; implementing it adds no behaviour.
 */
package app.news;

public interface NewsEventTag {
}
