package search.suggest;

/**
 * A virtual request as analytics records it, with the entities it returned.
 */
public interface UnifiedEntities {
}
