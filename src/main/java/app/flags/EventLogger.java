/*
 * Gates analytics publishing on the user's agreement, decides which slot numbers are visible from
 * a stored cache setting, and supplies configuration values picked by a fixed type. logEvent
 * merges caller parameters with shared, lazily built statistics before handing them to the
 * registered reporter. isVisible reads the shared preferences on each call, so a change to
 * enable_cache takes effect on the next check.
 */
package app.flags;

import android.content.SharedPreferences;

import kotlin.Lazy;
import app.search.base.ItemFilter;
import app.search.config2.SearchPrefs;
import app.cache.base.SearchTracerBase;
import app.tracking.ReporterRegistry;

import com.google.android.gms.internal.measurement.H3_2;
import com.google.android.gms.internal.measurement.J3;
import com.google.android.gms.internal.measurement.L2_2;
import com.google.android.gms.internal.measurement.N2_2;
import com.google.android.gms.internal.measurement.v3_2;
import com.google.android.gms.internal.measurement.x3_2;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class EventLogger implements CardCache, ItemFilter {
    public final int type;

    public EventLogger(int i) {
        type = i;
    }

    /**
     * The event is dropped silently when the agreement is not accepted or no reporter is
     * registered; params must be non-null because putAll dereferences it.
     */
    public static void logEvent(String event, HashMap params) {
        if (!SearchPrefs.isAgreementAccepted()) {
            return;
        }
        if (ReporterRegistry.onetrackReporter != null) {
            LinkedHashMap linkedHashMap = new LinkedHashMap();
            linkedHashMap.putAll(params);
            Object lazyStats = SearchTracerBase.lazyStats;
            if (!((Map) ((Lazy) lazyStats).getValue()).isEmpty()) {
                // Statistics go in after params, so a key present in both ends up with the
                // statistics value.
                linkedHashMap.putAll((Map) ((Lazy) lazyStats).getValue());
            }
            ReporterRegistry.onetrackReporter.publish(event, linkedHashMap);
        }
    }

    @Override
    public boolean isVisible(int i) {
        // Slot 7 is always visible; slot 4 only when enable_cache is stored as true, with false as
        // default, so 4 with the key unset gives false, as does every other number.
        return (i == 4 && ((SharedPreferences) SearchPrefs.getPrefs().payload).getBoolean("enable_cache", false)) || i == 7;
    }

    /** isVisible as the ad components' cache strategy names it: whether the ad is pre-requested. */
    public boolean isEnabledFor(int i) {
        return isVisible(i);
    }

    public boolean shouldPreRequest(int i) {
        return isVisible(i);
    }

    @Override
    public Object getValue() {
        // Case 0 and the default return a Boolean, while cases 1 to 3 return an Integer narrowed
        // from a Long, so the result type depends on type.
        switch (type) {
            case 0:
                H3_2.h.get();
                Object value = J3.c.a();
                ((Boolean) value).booleanValue();
                return (Boolean) value;

            case 1:
                L2_2.h.get();

                Object value1 = N2_2.K.a();

                int intValue = (int) ((Long) value1).longValue();

                return intValue;

            case 2:
                L2_2.h.get();

                Object value2 = N2_2.O.a();

                intValue = (int) ((Long) value2).longValue();

                return intValue;

            case 3:
                L2_2.h.get();

                Object value3 = N2_2.M.a();

                intValue = (int) ((Long) value3).longValue();

                return intValue;

            default:
                v3_2.h.get();

                Object value4 = x3_2.c.a();

                ((Boolean) value4).booleanValue();
                return (Boolean) value4;
        }
    }

}
