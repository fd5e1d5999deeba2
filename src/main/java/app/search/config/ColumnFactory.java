package app.search.config;

/**
 * The native widget search service that a search config hands to the widget source; the widget
 * search runs only while one is present.
 */
public final class ColumnFactory {
    public final int kind;

    public ColumnFactory(int kind) {
        this.kind = kind;
    }
}
