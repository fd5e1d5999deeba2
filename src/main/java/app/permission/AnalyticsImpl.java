/*
 * Implements AnalyticsApi by forwarding each call to one MeasurementClient. Setters and logging
 * build a task object (k0_2, h0_2, g0_2 or LogEventTask) from their arguments and pass it to
 * client.e. User-property reads call client.d or client.c directly. The value getters share one
 * pattern: each creates a P_2 holder, queues an l0_2 task that carries the holder and an integer
 * that differs per getter, and then reads the answer back through result.z and P_2.A with the
 * expected class. generateId uses that pattern but falls back to a locally made random id when
 * nothing comes back.
 */
package app.permission;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.P_2;
import com.google.android.gms.internal.measurement.MeasurementClient;
import com.google.android.gms.internal.measurement.g0_2;
import com.google.android.gms.internal.measurement.h0_2;
import com.google.android.gms.internal.measurement.k0_2;
import com.google.android.gms.internal.measurement.l0_2;
import com.google.android.gms.internal.measurement.LogEventTask;

import java.util.List;
import java.util.Map;
import java.util.Random;

import app.flags.AnalyticsApi;

public final class AnalyticsImpl implements AnalyticsApi {
    /**
     * Every method below goes through this single client, so all calls on one AnalyticsImpl share
     * its state, including the counter f that generateId advances.
     */
    public final MeasurementClient client;

    @Override
    public final int getEventCount(String s) {
        return client.a(s);
    }

    @Override
    public final long generateId() {
        MeasurementClient client = this.client;
        P_2 result = new P_2();
        // The getter integer here is 1; the same result holder queued with the task is the one
        // read back on the next line, so the two must stay the same object.
        client.e(new l0_2(client, result, 1));
        Long id = (Long) P_2.A(result.z(500L), Long.class);
        long generated;
        // A null from P_2.A means no Long was obtained for this call, so a local id is built
        // instead of returning null.
        if (id == null) {
            // No id came back, so derive one locally.
            long nanoTime = System.nanoTime();
            // Calling getClass only dereferences client.b, so a null b throws NullPointerException
            // before any id is generated.
            client.b.getClass();
            // XOR of the monotonic nanosecond clock and the wall clock gives a seed that differs
            // between calls even when one of the two clocks repeats.
            long seed = nanoTime ^ System.currentTimeMillis();
            // The pre-incremented client.f is added to the random value, so two fallbacks that
            // happen to get the same seed still return different ids (the second is larger by
            // one).
            generated = new Random(seed).nextLong() + ++client.f;
        } else {
            generated = id;
        }
        return generated;
    }

    public AnalyticsImpl(MeasurementClient client) {
        this.client = client;
    }

    @Override
    public void setUserId(String id) {
        // setUserId and resetAnalyticsData build the same k0_2 task type from the id, differing
        // only in the trailing integer (1 here, 0 there).
        this.client.e(new k0_2(this.client, id, 1));
    }

    @Override
    public void setDefaultEventParameters(Bundle bundle) {
        this.client.e(new h0_2(this.client, bundle, 0));
    }

    @Override
    public void logEvent(String origin, String name, Bundle bundle) {
        this.client.e(new g0_2(this.client, origin, name, bundle, 0));
    }

    @Override
    public void resetAnalyticsData(String id) {
        this.client.e(new k0_2(this.client, id, 0));
    }

    @Override
    public Map getUserProperties(String origin, String name, boolean includeInternal) {
        return this.client.d(origin, name, includeInternal);
    }

    @Override
    public void setConditionalUserProperty(String origin, String name, Bundle bundle) {
        // setConditionalUserProperty reuses LogEventTask with a true flag rather than a task type
        // of its own.
        this.client.e(new LogEventTask(this.client, origin, name, bundle, true));
    }

    @Override
    public List getConditionalUserProperties(String origin, String name) {
        return this.client.c(origin, name);
    }

    @Override
    public String getGmpAppId() {
        P_2 result = new P_2();
        this.client.e(new l0_2(this.client, result, 2));
        // The app id is read with a bound of 50, where the other getters pass 500.
        return (String) P_2.A(result.z(50L), String.class);
    }

    @Override
    public String getCurrentScreenName() {
        P_2 result = new P_2();
        this.client.e(new l0_2(this.client, result, 3));
        return (String) P_2.A(result.z(500L), String.class);
    }

    @Override
    public String getCurrentScreenClass() {
        P_2 result = new P_2();
        this.client.e(new l0_2(this.client, result, 4));
        return (String) P_2.A(result.z(500L), String.class);
    }

    @Override
    public String getAppInstanceId() {
        P_2 result = new P_2();
        this.client.e(new l0_2(this.client, result, 0));
        return (String) P_2.A(result.z(500L), String.class);
    }
}
