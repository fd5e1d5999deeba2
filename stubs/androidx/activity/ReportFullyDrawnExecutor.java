// Stand-in for activity 1.6's report-fully-drawn executor (the served activity 1.2.4 has none): the
// runnable it holds until the next frame runs it.
package androidx.activity;

public final class ReportFullyDrawnExecutor {
    public Runnable runnable;
}
