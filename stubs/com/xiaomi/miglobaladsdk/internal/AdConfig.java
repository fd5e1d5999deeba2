// Stand-in for the mediation ad SDK's DSP configuration (not served by any registry). No config
// server is asked: the offline config that the app hands to MiAdManager.setDefaultConfig is the
// config. Its JSON maps each ad position (bucket id) to its DSPs:
// {"<bucketId>": [{"dsp": "admob", "parameter": "<placement id>", "weight": 1, "type": 0,
//   "price": 0, "dcid": "...", "parallelism": 1, "timeout": 5000, "placement": "...", "closed": false}]}
// (type 0 is waterfall, 1 bidding).
package com.xiaomi.miglobaladsdk.internal;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * DspConfigManager, a single shared instance, holds the offline JSON config text from
 * setDefaultConfig, which also drops the parsed map so that the next loadConfig parses the text
 * again. loadConfig parses under the instance lock, then releases the shared TaskQueue, then gives
 * the map to the listener. After the release, tasks held back until then run in order outside the
 * lock, and tasks enqueued later run at once. A JSON error goes to onConfigFailed and leaves the
 * queue holding its tasks. Empty text parses to an empty map, which still counts as initialized.
 * hasBid and isDspSource answer false before a load, and the remote-config, Facebook and lite
 * checks always answer false.
 */
public final class AdConfig {
    private AdConfig() {
    }

    public static final class AdEventPayload {
        public String bucketId;
        public String dspName;
        public String parameter;
        public Double weight;
        public int type;
        public double price;
        public String dcid;
        public int parallelism;
        public int timeout;
        public String placement;
        public boolean isClosed;
    }

    /** Names the ad type of a position; positions are not typed offline, so each is "native". */
    public static final class AdTypeHelper {
        private static final AdTypeHelper INSTANCE = new AdTypeHelper();

        public static AdTypeHelper getInstance() {
            return INSTANCE;
        }

        public String resolveAdType(String positionId) {
            return "native";
        }
    }

    /** Tasks that wait until the DSP config is first loaded. */
    public static final class TaskQueue {
        private final List<Runnable> pending = new ArrayList<>();
        private boolean ready;

        public void enqueue(Runnable task) {
            synchronized (this) {
                if (!ready) {
                    pending.add(task);
                    return;
                }
            }
            task.run();
        }

        void release() {
            List<Runnable> tasks;
            synchronized (this) {
                ready = true;
                tasks = new ArrayList<>(pending);
                pending.clear();
            }
            for (Runnable task : tasks) task.run();
        }
    }

    public static final class DspConfigManager {
        private static final DspConfigManager INSTANCE = new DspConfigManager();
        private static final TaskQueue TASK_QUEUE = new TaskQueue();

        private boolean active = true;
        private boolean onlyMainProcess;

        /** Loads the offline config, as the SDK does when it starts. */
        public void init(Context context) {
            loadConfig(false, new ConfigListener() {
                @Override
                public void onDspConfigLoaded(Map dspStrategyMap) {
                }

                @Override
                public void onConfigFailed(String errorMessage) {
                }
            });
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public synchronized void reset() {
            configMap = null;
        }

        public boolean isOnlyMainProcess() {
            return onlyMainProcess;
        }

        public void enableOnlyMainProcess() {
            onlyMainProcess = true;
        }

        public void disableOnlyMainProcess() {
            onlyMainProcess = false;
        }

        /** True when a DSP of this position is bought by bidding (type 1). */
        public boolean hasBid(String positionId) {
            Map<String, List<AdEventPayload>> map = getConfigMap();
            List<AdEventPayload> list = map == null ? null : map.get(positionId);
            if (list == null) return false;
            for (AdEventPayload payload : list) {
                if (payload.type == 1) return true;
            }
            return false;
        }

        public boolean isFacebookAllowed() {
            return false;
        }

        public static boolean isInitialized() {
            return INSTANCE.getConfigMap() != null;
        }

        public static TaskQueue getTaskQueue() {
            return TASK_QUEUE;
        }

        public static boolean isLite() {
            return false;
        }

        /** True when some position of the config names this DSP. */
        public static boolean isDspSource(String source) {
            Map<String, List<AdEventPayload>> map = INSTANCE.getConfigMap();
            if (map == null || source == null) return false;
            for (List<AdEventPayload> list : map.values()) {
                for (AdEventPayload payload : list) {
                    if (source.equals(payload.dspName)) return true;
                }
            }
            return false;
        }

        public static boolean isAdapterEnabled(String code) {
            return isDspSource(code);
        }

        public abstract static class ConfigListener {
            public abstract void onDspConfigLoaded(Map dspStrategyMap);

            public abstract void onConfigFailed(String errorMessage);
        }

        private String defaultConfig;
        private Map<String, List<AdEventPayload>> configMap;

        public static DspConfigManager getInstance() {
            return INSTANCE;
        }

        public synchronized void setDefaultConfig(String config, boolean remote) {
            defaultConfig = config;
            configMap = null;
        }

        public boolean hasRemoteConfig() {
            return false;
        }

        public synchronized Map<String, List<AdEventPayload>> getConfigMap() {
            return configMap;
        }

        public void loadConfig(boolean force, ConfigListener listener) {
            Map<String, List<AdEventPayload>> map;
            try {
                synchronized (this) {
                    if (configMap == null || force) configMap = parse(defaultConfig);
                    map = configMap;
                }
            } catch (JSONException e) {
                listener.onConfigFailed(e.getMessage());
                return;
            }
            TASK_QUEUE.release();
            listener.onDspConfigLoaded(map);
        }

        private static Map<String, List<AdEventPayload>> parse(String text) throws JSONException {
            Map<String, List<AdEventPayload>> map = new LinkedHashMap<>();
            if (TextUtils.isEmpty(text)) return map;
            JSONObject json = new JSONObject(text);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String bucketId = keys.next();
                JSONArray dsps = json.getJSONArray(bucketId);
                List<AdEventPayload> list = new ArrayList<>();
                for (int i = 0; i < dsps.length(); i++) {
                    JSONObject item = dsps.getJSONObject(i);
                    AdEventPayload payload = new AdEventPayload();
                    payload.bucketId = bucketId;
                    payload.dspName = item.optString("dsp");
                    payload.parameter = item.optString("parameter");
                    payload.weight = item.optDouble("weight", Double.NaN);
                    payload.type = item.optInt("type");
                    payload.price = item.optDouble("price", 0d);
                    payload.dcid = item.optString("dcid");
                    payload.parallelism = item.optInt("parallelism", 1);
                    payload.timeout = item.optInt("timeout");
                    payload.placement = item.optString("placement", null);
                    payload.isClosed = item.optBoolean("closed");
                    list.add(payload);
                }
                map.put(bucketId, list);
            }
            return map;
        }
    }
}
