// Stand-in for activity 1.6's FullyDrawnReporter (the served activity 1.2.4 has none): the
// callbacks told once when the activity reports itself fully drawn.
package androidx.activity;

import java.util.ArrayList;

public final class FullyDrawnReporter {
    public final ArrayList<Runnable> callbacks = new ArrayList<>();
    public boolean reported;

    /** Reports fully drawn once: runs and drops every callback. */
    public static void fullyDrawnReported(FullyDrawnReporter reporter) {
        if (reporter.reported) {
            return;
        }
        reporter.reported = true;
        for (Runnable callback : reporter.callbacks) {
            callback.run();
        }
        reporter.callbacks.clear();
    }
}
