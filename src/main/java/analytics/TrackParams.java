package analytics;

import java.util.HashMap;

/** The parameters of one tracked event, handed to {@link AnalyticsTracker}. */
public class TrackParams extends HashMap<String, Object> {
    public TrackParams(int initialCapacity) {
        super(initialCapacity);
    }
}
