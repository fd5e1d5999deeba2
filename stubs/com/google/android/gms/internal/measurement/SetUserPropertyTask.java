// Stand-in for Firebase Analytics' set-user-property task (not served): stores the property in
// the measurement client.
package com.google.android.gms.internal.measurement;

public final class SetUserPropertyTask implements Runnable {
    private final MeasurementClient client;
    private final String name;
    private final String value;

    public SetUserPropertyTask(MeasurementClient client, String name, String value, int unused) {
        this.client = client;
        this.name = name;
        this.value = value;
    }

    @Override
    public void run() {
        client.userProperties.put(name, value);
    }
}
