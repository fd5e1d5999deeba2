/*
 * Holds one tracked event as it moves in and out of the local cache. The manager reads its type,
 * ids, event name, data, params, data size and config when it writes a row, and restoreEvents
 * fills a fresh instance through the setters when it reads one back. appKey and extra are carried
 * here but are not written to the cache table by the shown code.
 */
package com.xiaomi.onetrack.cache;

import com.xiaomi.onetrack.Configuration;

import java.util.Map;

public class CacheEvent {
    private EventType type;
    private String appId;
    private String pluginId;
    private String eventName;
    private String appKey;
    private String data;
    private Map<String, Object> params;
    /**
     * Stored in the data_size column; restoreEvents adds these values up against its 5 MB batch
     * limit.
     */
    private long dataSize;
    private Configuration config;
    private String extra;

    public enum EventType {
        TRACK,
        TRACK_PLUGIN_EVENT,
        TRACK_EVENT_FROM_H5,
        TRACK_EVENT_FOR_PREVENT_OOM,
        SAVE_PAGE_END_DATA,
        TRACK_PAGE_START_AUTO,
        TRACK_PAGE_END_AUTO;

        /**
         * Maps a stored method_type string back to a constant through Enum.valueOf, so the name
         * must match exactly; an unknown name throws IllegalArgumentException and a null name
         * throws NullPointerException, rather than returning null.
         */
        public static EventType fromString(String str) {
            return EventType.valueOf(EventType.class, str);
        }
    }

    public EventType getType() {
        return type;
    }

    public String getAppId() {
        return appId;
    }

    public String getPluginId() {
        return pluginId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getEventName() {
        return eventName;
    }

    public String getData() {
        return data;
    }

    public void setType(EventType type) {
        this.type = type;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPluginId(String pluginId) {
        this.pluginId = pluginId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setDataSize(long size) {
        this.dataSize = size;
    }

    public long getDataSize() {
        return dataSize;
    }

    public Configuration getConfig() {
        return config;
    }

    public void setConfig(Configuration config) {
        this.config = config;
    }
}
