// Stand-in for the measurement client inside Firebase Analytics (firebase-analytics is not served
// at the versions tried): runs each task it is given and records the events and user properties
// that the tasks log.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MeasurementClient {
    public final List<String> eventNames = new ArrayList<>();
    public final List<Bundle> eventParams = new ArrayList<>();
    public final Map<String, String> userProperties = new LinkedHashMap<>();
    public boolean collectionEnabled = true;

    public synchronized void e(Runnable task) {
        task.run();
    }
}
