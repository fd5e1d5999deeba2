package app.report;

/**
 * Shared state of the search reports: the count that the app-recommendation timing report reads
 * (SearchResultHandler) before it logs the query node.
 */
public final class ReportState {
    public static int counter;
}
