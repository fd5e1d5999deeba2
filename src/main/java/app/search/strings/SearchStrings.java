package app.search.strings;

/** The search source id that the global search's card reports are tagged with. */
public final class SearchStrings {
    public static final int sourceId = 0;
}
