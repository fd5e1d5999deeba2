package search.suggest;

/**
 * One entity of a search result as analytics records it.
 */
public interface UnifiedEntity {
}
