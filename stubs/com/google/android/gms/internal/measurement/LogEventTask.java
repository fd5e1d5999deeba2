// Stand-in for Firebase Analytics' log-event task (not served): records the event in the
// measurement client while collection is enabled.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;

public final class LogEventTask implements Runnable {
    private final MeasurementClient client;
    private final String name;
    private final Bundle params;

    public LogEventTask(MeasurementClient client, String origin, String name, Bundle params, boolean unused) {
        this.client = client;
        this.name = name;
        this.params = params;
    }

    @Override
    public void run() {
        if (client.collectionEnabled) {
            client.eventNames.add(name);
            client.eventParams.add(params);
        }
    }
}
