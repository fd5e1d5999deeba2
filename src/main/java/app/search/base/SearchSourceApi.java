package app.search.base;

/** The search manager that an app finder holds as its primary component. */
public interface SearchSourceApi {
}
