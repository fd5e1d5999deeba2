/*
 * Startable, refreshable monitor that takes HealthCallback listeners and reports whether it runs.
 */
package io.branch.search.internal.health;

import android.content.Context;

public interface HealthMonitor
{
    void start(Context context);
    
    void refresh();
    
    void addListener(HealthCallback callback);
    
    boolean isRunning();
}
