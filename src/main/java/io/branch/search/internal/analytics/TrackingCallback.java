package io.branch.search.internal.analytics;

import java.util.List;

/**
 * Receives events either as ready JSON text or as a builder, or as a list in one batch.
 */
public interface TrackingCallback {
    void onEvent(String name, String json);
    void onEvent(String name, tc.l_2 jsonBuilder);
    void onBatch(List events);
}
