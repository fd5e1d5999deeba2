package app.search.base;

/**
 * The ad side of a search session; SearchSession declares what its components implement.
 */
public interface AdResultListener {
}
