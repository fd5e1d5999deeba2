package io.branch.search.internal;

import io.branch.search.internal.shared.IBranchOnRawSQLEvents;
import io.branch.search.internal.sqlite.aggregates.HistoricalTrackingStatus;
import io.branch.search.internal.util.AppContextHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's settings for the search library: its keys, the API's url, the tracking consent it
 * starts with, its opt-outs, the advertising id and the listeners of bundle updates.
 */
public class BranchConfig {

    /**
     * The user's consent to tracking; the value is the one stored in the tracking status history.
     */
    public enum TrackingStatus {
        OPTED_OUT(0), OPTED_IN(1);

        public final int value;

        TrackingStatus(int value) {
            this.value = value;
        }
    }

    /**
     * Names of the values the library's requests carry, as the remote configuration binds them.
     */
    public enum ConfigKey {
        RequestExtra, BranchKey, Country
    }

    public static final String DEFAULT_URL = "https://api.branch.io/v1/bundle";

    private String branchKey;
    private String searchKey;
    private String url = DEFAULT_URL;
    private boolean disabled;
    private boolean localContentOptedOut;
    private boolean omitUserQuery;
    private boolean settingsEnabled = true;
    private volatile String gaid;
    private AppContextHelper appContext;
    private BranchSearchCore core;
    private final List<GaidListener> gaidListeners = new CopyOnWriteArrayList<>();
    private final List<IBranchOnRawSQLEvents> listeners = new CopyOnWriteArrayList<>();

    /**
     * The consent the library starts with; BranchSearchCore refuses to start without one.
     */
    public HistoricalTrackingStatus trackingStatus;
    /**
     * How the library opens the host app's activities and checks what it can see.
     */
    public final IntentHandler intentHandler = new DefaultActionHandler();

    public BranchConfig() {
    }

    public BranchConfig(BranchConfig other) {
        branchKey = other.branchKey;
        searchKey = other.searchKey;
        url = other.url;
        disabled = other.disabled;
        localContentOptedOut = other.localContentOptedOut;
        omitUserQuery = other.omitUserQuery;
        gaid = other.gaid;
        trackingStatus = other.trackingStatus;
        listeners.addAll(other.listeners);
    }

    public BranchConfig setBranchKey(String branchKey) {
        this.branchKey = branchKey;
        return this;
    }

    public String getBranchKey() {
        return branchKey;
    }

    public BranchConfig setSearchKey(String searchKey) {
        this.searchKey = searchKey;
        return this;
    }

    /**
     * Where the analytics payloads are uploaded: the one set, else the analytics endpoint on the
     * host of {@link #getUrl()}; "GLOBAL_GARBAGE_STRING_VAL" turns the upload off.
     */
    public String getSearchKey() {
        return searchKey != null ? searchKey
                : android.net.Uri.parse(url).buildUpon().path("/v1/analytics").build().toString();
    }

    public String getApiKey() {
        return branchKey;
    }

    public BranchConfig setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The ping endpoint, on the host of {@link #getUrl()}.
     */
    public String getPingUrl() {
        return android.net.Uri.parse(url).buildUpon().path("/v1/ping").build().toString();
    }

    /**
     * The app store search endpoint, on the host of {@link #getUrl()}.
     */
    public String getAppStoreSearchUrl() {
        return android.net.Uri.parse(url).buildUpon().path("/v1/appstore").build().toString();
    }

    public BranchConfig setDisabled(boolean disabled) {
        this.disabled = disabled;
        return this;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public BranchConfig setLocalContentOptedOut(boolean optedOut) {
        this.localContentOptedOut = optedOut;
        return this;
    }

    public boolean isLocalContentOptedOut() {
        return localContentOptedOut;
    }

    // Whether local search resolves the settings app to show its results with its icon.
    public boolean isSettingsEnabled() {
        return settingsEnabled;
    }

    public BranchConfig setOmitUserQuery(boolean omit) {
        this.omitUserQuery = omit;
        return this;
    }

    public boolean shouldOmitUserQuery() {
        return omitUserQuery;
    }

    public BranchConfig setTrackingStatus(TrackingStatus status) {
        trackingStatus = new HistoricalTrackingStatus(status.value);
        return this;
    }

    /**
     * The current consent; null before any was given.
     */
    public TrackingStatus getOptedOutTrackingStatus() {
        HistoricalTrackingStatus status = trackingStatus;
        return status == null ? null : status.getOptStatus();
    }

    public void setAppContext(AppContextHelper appContext) {
        this.appContext = appContext;
    }

    /**
     * Keeps the app's context and reads the advertising id in the background; the GAID listeners
     * are told once it is read.
     */
    public void register(AppContextHelper appContext) {
        this.appContext = appContext;
        if (gaid != null) return;
        new Thread(() -> {
            String id = null;
            try {
                id = appContext.getStorage().getId();
            } catch (Exception e) {
                // no advertising id on this device: the listeners get null
            }
            setGaid(id);
        }, "BranchGaid").start();
    }

    public String getGaid() {
        return gaid;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
        for (GaidListener listener : gaidListeners) {
            listener.onGaid(gaid);
        }
    }

    public void addGaidListener(GaidListener listener) {
        gaidListeners.add(listener);
    }

    public void removeGaidListener(GaidListener listener) {
        gaidListeners.remove(listener);
    }

    public void addListener(IBranchOnRawSQLEvents listener) {
        listeners.add(listener);
    }

    public List<IBranchOnRawSQLEvents> getListeners() {
        return listeners;
    }

    public void attach(BranchSearchCore core) {
        this.core = core;
    }

    public void detach(BranchSearchCore core) {
        if (this.core == core) this.core = null;
    }

    /**
     * Writes the settings a request reports about the app: its keys, the advertising id, the app
     * and the library's version, and the consent.
     */
    public void populateConfig(JSONObject json, AppContextHelper helper, RemoteConfiguration remote) {
        try {
            json.putOpt(ConfigKey.BranchKey.toString(), branchKey);
            json.putOpt(ConfigKey.Country.toString(), Locale.getDefault().getCountry());
            json.putOpt("search_key", searchKey);
            json.putOpt("gaid", gaid);
            json.putOpt("app_id", helper.getAppId());
            json.putOpt("sdk_version", helper.getSdkVersion());
            json.putOpt("sdk_device_id", remote == null ? null : remote.getSdk_device_id());
            TrackingStatus status = getOptedOutTrackingStatus();
            json.putOpt("tracking_status", status == null ? null : status.name());
            json.put("local_content_opted_out", localContentOptedOut);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The same settings as a map, as the workflows read them.
     */
    public Map<String, Object> getConfigurationInfo(AppContextHelper helper) {
        JSONObject json = new JSONObject();
        populateConfig(json, helper, null);
        Map<String, Object> info = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            info.put(key, json.opt(key));
        }
        return info;
    }

    public void putConfigBindings(JSONObject bindings, AppContextHelper helper, RemoteConfiguration remote) {
        populateConfig(bindings, helper, remote);
    }

    public void addDeviceInfo(JSONObject json, AppContextHelper helper, RemoteConfiguration remote) {
        populateConfig(json, helper, remote);
    }
}
