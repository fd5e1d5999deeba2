package app.news;

public interface RefreshListener {
    /**
     * Single-method interface, so a lambda can implement it.
     */
    void onRefresh();
}
