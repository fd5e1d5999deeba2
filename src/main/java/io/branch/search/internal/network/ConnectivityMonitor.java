package io.branch.search.internal.network;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.Unit;
import kotlin.Pair;

import io.branch.search.internal.BranchCore;
import io.branch.search.internal.ExtensionsKt;
import io.branch.search.internal.NetworkUsageCappingRule;
import io.branch.search.internal.RemoteConfigManager;
import io.branch.search.internal.Teardown;
import io.branch.search.internal.logger.api.BranchLogger;
import io.branch.search.internal.sqlite.DatabaseExecutor;
import io.branch.search.internal.sqlite.NetworkSQLiteDB;
import io.branch.search.internal.util.BncExecutor;
import io.branch.search.internal.util.DateFormatter;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Observes network connectivity changes, and keeps track of network availabilities on the system
 * so that calling code can stay up-to-date with hassle-free.
 */
public class ConnectivityMonitor implements Teardown {

    /**
     * The transports that getActiveTransports reports. Any other transport, such as VPN, is left
     * out of that set.
     */
    public static final int[] TRANSPORT_TYPES = new int[]{
            NetworkCapabilities.TRANSPORT_BLUETOOTH,
            NetworkCapabilities.TRANSPORT_CELLULAR,
            NetworkCapabilities.TRANSPORT_ETHERNET,
            NetworkCapabilities.TRANSPORT_WIFI
    };

    // Object that keeps track of the useful properties of each network interface (transport) that
    // has been active at some point
    public class NetworkState {
        /**
         * accumulatedTime holds only finished available intervals, and startTime marks where the
         * current interval began.
         */
        public final String transportName;
        public final int transportType;
        public boolean available = false;

        // Total uptime accumulated, excluding the current interval if the network is available
        public long accumulatedTime = 0;

        // Start the timer when the object is created
        public long startTime = System.currentTimeMillis();

        public NetworkState(String name, Integer type) {
            this.transportName = name;
            this.transportType = type;
        }

        // Total uptime since resetTimers, including current ongoing time if the network is available
        public long getUptime(long endTime) {
            // Example: accumulatedTime 5000, available, startTime 10000, endTime 13000 gives 8000.
            // If not available, the result is 5000.
            long totalTime = this.accumulatedTime;
            if(this.available) {
                totalTime += endTime - this.startTime;
            }

            return totalTime;
        }

        // Resets the counters from the given time
        public void reset(long time) {
            // The available flag is kept, so an available network starts counting again from time.
            this.accumulatedTime = 0;
            this.startTime = time;
        }

        // Update the network availability. Accumulates uptime
        public void setAvailable(boolean available) {
            // The running interval is added before the flag is overwritten. startTime moves on
            // every call, so no interval is counted twice and time spent unavailable never is.
            if (this.available) {
                this.accumulatedTime += System.currentTimeMillis() - this.startTime;
            }
            this.startTime = System.currentTimeMillis();

            this.available = available;
        }
    }

    public final RemoteConfigManager dataStore;

    /**
     * Guards lookup-then-replace sequences on networkStates, which the concurrent map alone does
     * not make atomic. It is reentrant, so getOrCreateState can call findStateEntry while holding
     * it.
     */
    public final ReentrantLock lock = new ReentrantLock();
    public final ConnectivityManager connectivityManager;
    public final NetworkStatsManager networkStatsManager;

    /**
     * Keyed by Network.hashCode(), with NetworkState values. getOrCreateState keeps at most one
     * entry per transport name, moving it to the newest network's key.
     */
    public final ConcurrentHashMap networkStates = new ConcurrentHashMap<Integer, NetworkState>();
    public ConnectivityCallback networkCallback = null;
    public final BranchCore logger;
    public final DatabaseExecutor settings;
    /**
     * Start of the diagnostics interval, also used as the start of the stats query window.
     */
    public long intervalStart;

    /**
     * Only capability changes and losses update the tracked state; onAvailable just logs. A
     * network is therefore tracked once its capabilities are reported.
     */
    public class ConnectivityCallback extends ConnectivityManager.NetworkCallback {
        @Override
        public void onAvailable(@NonNull Network network) {
            super.onAvailable(network);
            BranchLogger.logDebug("Network[" + network + "] available");
        }

        @Override
        public void onBlockedStatusChanged(@NonNull Network network, boolean blocked) {
            super.onBlockedStatusChanged(network, blocked);
            BranchLogger.logDebug("Network[" + network + "] blocked: " + blocked);
        }

        @Override
        public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
            boolean hasValidatedInternet;
            // Available means having both internet and validated capabilities. A network that
            // loses validation is marked unavailable but keeps its entry.
            hasValidatedInternet = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            BranchLogger.logDebug("Network[" + network + "] capabilities: " + hasValidatedInternet);
            updateCapabilities(network, networkCapabilities, hasValidatedInternet);
        }

        @Override
        public void onLost(@NonNull Network network) {
            super.onLost(network);
            BranchLogger.logDebug("Network[" + network + "] Lost ");
            // Marks the state unavailable without removing it, so its accumulated uptime still
            // shows in diagnostics.
            updateAvailability(network, false);
        }

        @Override
        public void onUnavailable() {
            super.onUnavailable();
            BranchLogger.logDebug("ConnectivityMonitor", "No network connectivity available.");
        }
    }

    /**
     * Creates a new Connectivity Monitor
     */
    public ConnectivityMonitor(
            @NonNull Context context,
            @NonNull BranchCore logger,
            @NonNull DatabaseExecutor settings,
            @NonNull RemoteConfigManager dataStore
    ) {
        this.dataStore = dataStore;
        this.intervalStart = System.currentTimeMillis();
        this.logger = logger;
        this.settings = settings;
        this.connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        this.networkStatsManager = (NetworkStatsManager)context.getSystemService(Context.NETWORK_STATS_SERVICE);
        // The callback is registered during construction, so tracking starts immediately.
        initialize();
    }

    @Override
    public void finalize() throws Throwable {
        // Fallback for when close() was never called. unregisterCallbacks returns early once the
        // callback is cleared, so calling both is harmless.
        unregisterCallbacks();
        super.finalize();
    }

    @Override
    public void close() {
        unregisterCallbacks();
    }

    /**
     * Resets the connection counters back to 0 at the current timestamp.
     * The network active statuses (enabled/disabled and no internet / has internet) are maintained
     */
    public void resetTimers() {
        // All per-network counters restart, and availability flags are kept.
        this.intervalStart = System.currentTimeMillis(); // Keeps tracks of first 1st activation or interval reset
        long currentTime = System.currentTimeMillis();
        resetStateTimers(currentTime);
    }

    /**
     * Subscribes to the default network callback
     */
    public void initialize() {
        // Repeat calls keep the existing callback and do nothing.
        if (this.networkCallback != null) return;

        // Setup callback and filter for which networks to be notified of changes
        NetworkRequest.Builder builder = new NetworkRequest.Builder();

        for (int transport_id : TRANSPORT_TYPES)
            builder.addTransportType(transport_id);

        // Subscribe to default network callbacks
        this.networkCallback = new ConnectivityCallback();
        // Android 11 registers through BncExecutor's catching retry helper; other versions
        // register directly.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
            // On Android 11, register through a delayed retry
            BncExecutor.runCatchingRetryWithDelay(1, 1000,
                    (() -> {
                        registerNetworkCallback();
                        return Unit.INSTANCE;
                    }));
        } else {
            this.connectivityManager.registerDefaultNetworkCallback(this.networkCallback);
        }
    }

    /**
     * Unregister callbacks on the connectivity manager
     */
    public void unregisterCallbacks() {
        if (this.networkCallback == null) return;

        // The system throws IllegalArgumentException for a callback that is not registered, for
        // example if the deferred registration has not run yet. It is ignored so teardown always
        // completes.
        try {
            this.connectivityManager.unregisterNetworkCallback(this.networkCallback);
        } catch (IllegalArgumentException ignored) {
        }

        // After this, all tracked state is gone and initialize() may register a fresh callback.
        this.networkCallback = null;
        this.lock.lock();
        try {
            this.networkStates.clear();
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * @return True if there is access to an active network connection with internet access
     */
    public boolean isNetworkAvailable() {
        // Reads the tracked state rather than asking the system, so it returns false until a
        // capabilities callback has marked the active network available.
        Network activeNetwork = this.connectivityManager.getActiveNetwork();
        if (activeNetwork == null)
            return false;

        NetworkState state = (NetworkState)this.networkStates.get(activeNetwork.hashCode());
        return (state != null) && state.available;
    }

    /**
     * @return True if the active network has validated internet access
     */
    public boolean isUnrestrictedConnection() {
        NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        // No capabilities, for example with no active network, means false.
        if(nc == null) return false;

        boolean result;
        boolean hasInternetCapabilities = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        result = hasInternetCapabilities && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);

        // A VPN without internet capability defers to whether any network is internet-capable and
        // validated.
        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN) && !hasInternetCapabilities) {
            // If the active network is a VPN that does not have internet capabilities, then check for a valid network
            result = hasAnyUnrestrictedNetwork();
        }

        return result;
    }

    /**
     * @return True if the active, default network is metered (i.e. cellular, some Wifi connections)
     */
    public boolean isMetered() {
        Network activeNetwork = this.connectivityManager.getActiveNetwork();
        if (activeNetwork == null)
            return false;

        NetworkCapabilities capabilities = this.connectivityManager.getNetworkCapabilities(activeNetwork);
        if (capabilities == null) {
            return false;
        }
        // Metered means NOT_METERED is absent. No active network or unknown capabilities count as
        // not metered.
        return !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
    }

    /**
     * @return The name of the active network including :metered suffix if the network is metered
     */
    public String getActiveNetworkName() {
        Network network = this.connectivityManager.getActiveNetwork();
        if (network == null)
            return "";

        String name = getTransportInfo(network).getFirst();
        return isMetered() ? name + ":metered" : name;
    }

    /**
     * @return A set of the supported network transports (Wifi/Cellular/...) that can be used simultaneously
     * based on the current active network
     */
    public Set getActiveTransports() {
        // Returns an empty set when there is no active network or no capabilities. It can hold
        // several transports at once.
        Network network = this.connectivityManager.getActiveNetwork();
        HashSet result = new HashSet<Integer>();
        if (network == null) return result;

        NetworkCapabilities capabilities = this.connectivityManager.getNetworkCapabilities(network);
        if (capabilities == null) return result;

        for (int type : TRANSPORT_TYPES)
            if (capabilities.hasTransport(type))
                result.add(type);

        return result;
    }

    /**
     * Returns true at the first network that is both internet-capable and validated. Networks
     * without capabilities are skipped.
     */
    public final boolean hasAnyUnrestrictedNetwork() {
        Network[] allNetworks = connectivityManager.getAllNetworks();
        boolean result = false;

        for(Network network : allNetworks) {
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            if (capabilities == null)
                continue;
            boolean hasInternetCapabilities = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            result = hasInternetCapabilities && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);

            if(result)
                return true;
        }
        return false;
    }

    public final Unit registerNetworkCallback() {
        this.connectivityManager.registerDefaultNetworkCallback(this.networkCallback);
        return Unit.INSTANCE;
    }

    public void addNetworkCappingRules(@NonNull JSONObject parent, @NonNull DateFormatter dateFormatter) {
        JSONArray cappingRuleStates = new JSONArray();
        try {
            // Each configured capping rule is written as its JSON plus bytes_remaining, with -1 as
            // the runOrDefault fallback. A JSON error ends the loop, and network_capping_rules
            // is then not written.
            for (NetworkUsageCappingRule rule : dataStore.getConfig().getNetwork_capping_rules()) {
                JSONObject ruleJson = new JSONObject(ExtensionsKt.toJson(rule));
                Long bytesRemaining = settings.runOrDefault(-1L, "remainingBytes",
                        x -> getRemainingBytes(rule, dateFormatter, (NetworkSQLiteDB) x));
                ruleJson.put("bytes_remaining", bytesRemaining);
                cappingRuleStates.put(ruleJson);
            }
            parent.put("network_capping_rules", cappingRuleStates);
        } catch (JSONException jsonException) {
            logger.logError("ConnectivityMonitor.addNetworkCappingRules", jsonException);
        }
    }

    public static Long getRemainingBytes(
            @NonNull NetworkUsageCappingRule ruleJson,
            @NonNull DateFormatter dateFormatter,
            @NonNull NetworkSQLiteDB db
    ) {
        return db.getDataUsageDao().getRemainingBytes(ruleJson, dateFormatter);
    }

    /**
     * Adds network diagnostic data including availabilities, duration and network access statistics for the
     * current interval
     *
     * @param parent The data to be populated
     */
    public synchronized void addDiagnostics(
            @NonNull JSONObject parent,
            @NonNull DateFormatter dateFormatter) {
        try {
            // Add the current interval to the parent diagnostics object
            long currentTime = System.currentTimeMillis();
            // Milliseconds since construction or the last resetTimers. For example, a reset at
            // 1000 and now 61000 gives 60000.
            parent.put("interval", currentTime - this.intervalStart);
            JSONObject networks = new JSONObject();

            // Add network statistics and availability for each network interface supported by the device
            addUsageStatistics(networks, currentTime);
            addNetworkCappingRules(networks, dateFormatter);
            parent.put("networks", networks);
        } catch (JSONException jsonException) {
            logger.logError("ConnectivityMonitor.addDiagnostics", jsonException);
        }
    }

    public final void addUsageStatistics(JSONObject networks, long currentTime) {
        // Holding the lock keeps the states from changing mid-iteration. A failure for one
        // transport is logged, and the remaining transports are still reported.
        this.lock.lock();
        try {
            for (Object value : this.networkStates.values()) {
                NetworkState networkState = (NetworkState)value;
                try {
                    JSONObject netObj = new JSONObject();
                    netObj.put("uptime", networkState.getUptime(currentTime));

                    // Queries the same window as interval, from intervalStart to currentTime.
                    NetworkStats.Bucket summaryStats = this.networkStatsManager.querySummaryForUser(
                            toLegacyNetworkType(networkState.transportType), null, this.intervalStart, currentTime);
                    String updateKey = networkState.transportName;

                    // A transport is written under its name only when a stats bucket came back, so
                    // its uptime is not written on its own.
                    addNetworkStats(updateKey, summaryStats, netObj, networks);
                } catch (Exception exception) {
                    logger.logErrorMessage("ConnectivityMonitor.addUsageStatistics",
                            "Error getting network stats summary for " + networkState.transportName, exception);
                }
            }
        } finally {
            this.lock.unlock();
        }
    }

    private static int toLegacyNetworkType(int transportType) {
        switch (transportType) {
            case NetworkCapabilities.TRANSPORT_CELLULAR: return ConnectivityManager.TYPE_MOBILE;
            case NetworkCapabilities.TRANSPORT_WIFI: return ConnectivityManager.TYPE_WIFI;
            case NetworkCapabilities.TRANSPORT_ETHERNET: return ConnectivityManager.TYPE_ETHERNET;
            case NetworkCapabilities.TRANSPORT_BLUETOOTH: return ConnectivityManager.TYPE_BLUETOOTH;
            default: return transportType;
        }
    }

    /**
     * Identifies the transport type of the given network
     *
     * @param network Object representing a network that is available
     * @return Pair(TransportName, TransportType)
     */
    public final Pair<String, Integer> getTransportInfo(@NonNull Network network) {
        // Returns (null, null) when capabilities are unknown or no listed transport matches.
        NetworkCapabilities capabilities = this.connectivityManager.getNetworkCapabilities(network);
        return resolveTransport(capabilities);
    }

    public final Pair<String, Integer> resolveTransport(@Nullable NetworkCapabilities capabilities) {
        if (capabilities != null) {
            // Priority is wifi, cellular, ethernet, then bluetooth. A network with several
            // transports is named after the first match.
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return new Pair<>("wifi", NetworkCapabilities.TRANSPORT_WIFI);
            } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return new Pair<>("cellular", NetworkCapabilities.TRANSPORT_CELLULAR);
            } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return new Pair<>("ethernet", NetworkCapabilities.TRANSPORT_ETHERNET);
            } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                return new Pair<>("bluetooth", NetworkCapabilities.TRANSPORT_BLUETOOTH);
            }
        }

        return new Pair<>(null, null);
    }

    public final void addNetworkStats(String networkName, NetworkStats.Bucket bucket, JSONObject netObj, JSONObject parent) {
        // A null bucket leaves parent untouched.
        if (bucket == null) return;
        try {
            // Received and transmitted byte and packet counts.
            netObj.put("rxb", bucket.getRxBytes());
            netObj.put("txb", bucket.getTxBytes());
            netObj.put("rxp", bucket.getRxPackets());
            netObj.put("txp", bucket.getTxPackets());

            parent.put(networkName, netObj);
        } catch (JSONException jsonException) {
            logger.logError("ConnectivityMonitor.addNetworkStatsToDiagnostics", jsonException);
        }
    }

    public final synchronized void updateAvailability(Network network, boolean available) {
        updateCapabilities(network, this.connectivityManager.getNetworkCapabilities(network), available);
    }

    public final synchronized void updateCapabilities(
            @NonNull Network network,
            @Nullable NetworkCapabilities capabilities,
            boolean available) {
        this.lock.lock();
        try {
            NetworkState state = (NetworkState)this.networkStates.get(network.hashCode());
            // A state is created only for an available network. A loss on an untracked network
            // adds no entry.
            if ((state == null) && available) {
                state = getOrCreateState(network, capabilities);
            }
            if (state != null) {
                state.setAvailable(available);
            }
            BranchLogger.logDebug("Network[" + network + "] available: " + available + " - " + capabilities);
        } finally {
            this.lock.unlock();
        }
    }

    public final synchronized NetworkState getOrCreateState(Network network, NetworkCapabilities capabilities) {
        // Reuses the state of an already known transport, keyed by the new network
        NetworkState state = null;
        try {
            this.lock.lock();
            Pair<String, Integer> transport = resolveTransport(capabilities);
            if (!TextUtils.isEmpty(transport.getFirst())) {
                Map.Entry existingState = findStateEntry(transport.getFirst());
                if (existingState != null) {
                    state = (NetworkState)existingState.getValue();
                    this.networkStates.remove(existingState.getKey());
                } else {
                    state = new NetworkState(transport.getFirst(), transport.getSecond());
                }
                this.networkStates.put(network.hashCode(), state);
            }
        } catch (Throwable throwable) {
            logger.logErrorMessage("ConnectivityMonitor.updateAvailabilityHash", "updateAvailabilityHash failed", throwable);
        } finally {
            this.lock.unlock();
        }
        return state;
    }

    public final Map.Entry findStateEntry(String transportName) {
        // Returns the last matching entry, or null when none matches.
        Map.Entry entry = null;

        this.lock.lock();
        try {
            for (Map.Entry state : (Set<Map.Entry>)this.networkStates.entrySet()) {
                String transport = ((NetworkState)state.getValue()).transportName;
                if (transport.equals(transportName)) {
                    entry = state;
                }
            }
        } finally {
            this.lock.unlock();
        }

        return entry;
    }

    /**
     * Only counters restart; availability flags and entries are kept.
     */
    public final void resetStateTimers(long currentTime) {
        this.lock.lock();
        try {
            // Resets all timers that are kept for each NetworkState object
            for (NetworkState networkState : (Collection<NetworkState>)this.networkStates.values()) {
                networkState.reset(currentTime);
            }
        } finally {
            this.lock.unlock();
        }
    }
}
