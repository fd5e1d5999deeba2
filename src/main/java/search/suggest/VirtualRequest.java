package search.suggest;

/**
 * The record of one request to the search workflows.
 */
public interface VirtualRequest {
}
