// Stand-in for the OneTrack analytics SDK (onetrack is not served by any registry): one tracker
// per createInstance that records each tracked event with the common and dynamic properties the
// app gave it; nothing is sent anywhere.
package com.xiaomi.onetrack;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * track builds an event's map from the common properties, then the provider's dynamic ones for
 * that event name, then the call's params, so a later source wins on a shared key; name and map go
 * to two parallel lists.
 */
public class OneTrack {
    public enum Mode { APP, PLUGIN, SDK }

    public interface IEventHook {
        boolean isCustomDauEvent(String eventName);

        boolean isRecommendEvent(String eventName);

        boolean isTrackIPRegionEvent(String eventName);
    }

    public interface ICommonPropertyProvider {
        Map<String, String> getDynamicProperty(String eventName);
    }

    private static boolean useSystemNetTrafficOnly;

    public final Context context;
    public final Configuration configuration;
    public final Map<String, Object> commonProperties = new HashMap<>();
    public final List<String> eventNames = new ArrayList<>();
    public final List<Map<String, Object>> events = new ArrayList<>();
    public ICommonPropertyProvider dynamicProperty;
    public IEventHook eventHook;

    private OneTrack(Context context, Configuration configuration) {
        this.context = context;
        this.configuration = configuration;
    }

    public static OneTrack createInstance(Context context, Configuration configuration) {
        return new OneTrack(context, configuration);
    }

    public static boolean isUseSystemNetTrafficOnly() {
        return useSystemNetTrafficOnly;
    }

    public synchronized void setCommonProperty(Map<String, ?> properties) {
        if (properties != null) commonProperties.putAll(properties);
    }

    public synchronized void clearCommonProperty() {
        commonProperties.clear();
    }

    public void setDynamicCommonProperty(ICommonPropertyProvider provider) {
        dynamicProperty = provider;
    }

    public void setEventHook(IEventHook hook) {
        eventHook = hook;
    }

    public synchronized void track(String eventName, Map<String, ?> params) {
        Map<String, Object> event = new HashMap<>(commonProperties);
        if (dynamicProperty != null) {
            Map<String, String> dynamic = dynamicProperty.getDynamicProperty(eventName);
            if (dynamic != null) event.putAll(dynamic);
        }
        if (params != null) event.putAll(params);
        eventNames.add(eventName);
        events.add(event);
    }
}
