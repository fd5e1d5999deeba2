/*
 * Declares an analytics backend: JSON event logging, with an optional async flag, enable
 * switching, init and debug state, pending events and two stores.
 */
package io.branch.search.internal.analytics;

import java.util.List;

import org.json.JSONObject;

public interface AnalyticsSink {

    void logJson(String eventName, JSONObject payload);
    void logJson(String event, JSONObject entries, boolean async);
    void setEnabled(boolean enabled);

    boolean isEnabled();
    boolean isInitialized();
    PersistentStore getStore();
    List getPendingEvents();
    boolean isDebug();

    PersistentStateStore getStateStore();
}
