/*
 * Turns binding names used in SQL into string values through a fallback chain.
 * RequestBindingResolver answers query and request-id names itself and hands every other name to
 * DeviceBindingResolver. DeviceBindingResolver handles "c:" constants, location, advertising id,
 * debug, user and network names. Anything left over is looked up in a JSON object that session
 * state and config fill on first need. resolveBindings splits a comma list and sends each piece
 * through whichever subclass's resolveBinding is in use.
 */
package io.branch.search.internal.rawsqlite;

import android.content.Context;
import android.net.NetworkCapabilities;
import android.os.UserManager;
import android.text.TextUtils;

import api.result.SearchFlag;
import app.debug2.BranchDebugRegistry;
import io.branch.search.internal.BranchAppStoreRequest;
import io.branch.search.internal.BranchSearchCore;
import io.branch.search.internal.analytics.VirtualRequest;
import io.branch.search.internal.debug.DebugLogs;
import io.branch.search.internal.network.ConnectivityMonitor;
import io.branch.search.internal.util.AppContextHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for all binding resolvers, which turn binding names used in SQL into values.
 */
public abstract class BindingResolver {

    public abstract String resolveBinding(String id);

    /**
     * Splits a comma separated list of binding names such as "front,about,landing_page"
     * and resolves each of them.
     */
    public String[] resolveBindings(String id) {
        // TextUtils.isEmpty also covers null, so null or "" gives an empty array rather than one
        // empty name; pieces are not trimmed, so "a, b" resolves "a" and " b".
        String[] split = TextUtils.isEmpty(id) ? new String[0] : id.split(",");
        String[] resolved = new String[split.length];
        for (int i = 0; i < split.length; i++) {
            // The output keeps input order and length: element i is the value for piece i, which
            // may be null.
            resolved[i] = resolveBinding(split[i]);
        }

        return resolved;
    }

    /**
     * Repeated bindings are not supported here; this method just throws.
     */
    @SuppressWarnings({"MethodOnlyUsedFromInnerClass"})
    public List resolveRepeatedBinding(String id) {
        throw new IllegalStateException(getClass().getSimpleName() + " does not support repeated bindings");
    }

    /**
     * Resolves the request and analytics bindings first, then defers to {@link DeviceBindingResolver}.
     */
    public static class RequestBindingResolver extends DeviceBindingResolver {
        /**
         * Supplies the values for the user_query and user_query_raw bindings.
         */
        public final BranchAppStoreRequest request;
        /**
         * Supplies the value for the request_id binding.
         */
        public final VirtualRequest analyticsEvent;

        public RequestBindingResolver(BranchAppStoreRequest branchAppStoreRequest,
                                      VirtualRequest analyticsEvent) {
            this.request = branchAppStoreRequest;
            this.analyticsEvent = analyticsEvent;
        }

        @Override
        public String resolveBinding(String id) {
            // Names are compared ignoring case, so "USER_QUERY" also matches; user_query gives the
            // normalized query and user_query_raw the query as typed.
            if ("user_query".equalsIgnoreCase(id)) {
                return request.getNormalizedQuery();
            }

            if ("user_query_raw".equalsIgnoreCase(id)) {
                return request.getQuery();
            }

            if ("request_id".equalsIgnoreCase(id)) {
                return analyticsEvent.requestId;
            }

            // Every name not handled above falls through to the device bindings and then to the
            // extra bindings.
            return super.resolveBinding(id);
        }
    }

    /**
     * Adds nothing of its own, so it resolves only device, constant and extra bindings.
     */
    public static class DefaultBindingResolver extends DeviceBindingResolver {}

    public static class DeviceBindingResolver extends BindingResolver {
        /**
         * Lazily filled caches; null means not yet fetched, or for coordinates that the last
         * reading was zero.
         */
        public String latitude, longitude, gaid;
        public final boolean debugMode;
        /**
         * Keeps extraBindings from being filled more than once per resolver instance.
         */
        public boolean bindingsRegistered = false;
        /**
         * Filled by registerBindings from session state and config; it is the last lookup for
         * names not handled in code.
         */
        public final JSONObject extraBindings = new JSONObject();

        public DeviceBindingResolver() {
            BranchDebugRegistry registry = DebugLogs.flags;
            // Read once at construction, so a debug flag changed later does not affect an existing
            // resolver.
            debugMode = registry.listeners.contains(SearchFlag.DEBUG_INFO_IN_LOCAL_RESULT_NAMES);
        }

        /**
         * These are the eight names that resolveBinding handles in code before it turns to
         * extraBindings; "c:" constants are handled separately.
         */
        public static List knownBindings = Arrays.asList(
                "user_id", "debug_mode", "is_connected", "connected_network_types", "is_network_metered",
                "gaid", "user_latitude", "user_longitude"
        );

        public final String getGaid() {
            // A null GAID from config is not cached, so config is asked again on the next call.
            if (gaid == null) {
                gaid = BranchSearchCore.getInstance().getBranchConfig().getGaid();
            }

            return gaid;
        }

        public final String getLatitude() {
            if (latitude == null) {
                double doubleLatitude = BranchSearchCore.getInstance().getSessionState().getLatitude();
                // A reading of exactly 0.0 is treated as unknown and yields null, so it is re-read
                // on the next call; Double.compare tells -0.0 apart from 0.0, so -0.0 becomes
                // "-0.0".
                latitude = Double.compare(doubleLatitude, 0.0d) != 0
                        ? String.valueOf(doubleLatitude)
                        : null;
            }

            return latitude;
        }

        public final String getLongitude() {
            if (longitude == null) {
                double doubleLongitude = BranchSearchCore.getInstance().getSessionState().getLongitude();
                // Same rule as latitude: a longitude of exactly 0.0 is treated as absent and is
                // queried again on later calls.
                longitude = Double.compare(doubleLongitude, 0.0d) != 0
                        ? String.valueOf(doubleLongitude)
                        : null;
            }

            return longitude;
        }

        @Override
        public String resolveBinding(String id) {
            // Constant bindings carry their value after the "c:" prefix.
            if (id.startsWith("c:")) {
                // The prefix check is case-sensitive and runs before every other name, so "c:42"
                // returns "42" and "c:" returns an empty string.
                return id.substring(2);
            }

            if ("gaid".equalsIgnoreCase(id)) {
                return getGaid();
            }

            if ("user_latitude".equalsIgnoreCase(id)) {
                return getLatitude();
            }

            if ("user_longitude".equalsIgnoreCase(id)) {
                return getLongitude();
            }

            if ("debug_mode".equalsIgnoreCase(id)) {
                // Boolean bindings are encoded as "1" or "0" for use in SQL.
                return debugMode ? "1" : "0";
            }

            if ("user_id".equalsIgnoreCase(id)) {
                UserManager userManager = (UserManager) BranchSearchCore.getInstance().getContext().getSystemService(Context.USER_SERVICE);
                // Returns the serial number of the user profile the process runs in, as decimal
                // text.
                return String.valueOf(userManager.getSerialNumberForUser(android.os.Process.myUserHandle()));
            }

            // The core's network client is fetched only after all non-network names have been
            // ruled out.
            ConnectivityMonitor networkClient = BranchSearchCore.getInstance().networkClient;
            if ("is_connected".equalsIgnoreCase(id))
                return networkClient.isNetworkAvailable() ? "1" : "0";

            if ("is_network_metered".equalsIgnoreCase(id))
                return networkClient.isMetered() ? "1" : "0";

            if ("connected_network_types".equalsIgnoreCase(id)) {
                // Only cellular, wifi, bluetooth and ethernet are named; any other transport is
                // ignored.
                Set<Integer> activeTransports = networkClient.getActiveTransports();
                StringBuilder builder = new StringBuilder();
                for (Integer activeTransport : activeTransports) {
                    switch (activeTransport) {
                        case NetworkCapabilities.TRANSPORT_CELLULAR:
                            builder.append("cellular,");
                            break;
                        case NetworkCapabilities.TRANSPORT_WIFI:
                            builder.append("wifi,");
                            break;
                        case NetworkCapabilities.TRANSPORT_BLUETOOTH:
                            builder.append("bluetooth,");
                            break;
                        case NetworkCapabilities.TRANSPORT_ETHERNET:
                            builder.append("ethernet,");
                            break;
                    }
                }

                // Drop the trailing comma
                return builder.length() > 0 ? builder.substring(0, builder.length() - 1) : builder.toString();
            }

            // Extra bindings are loaded only when a name is not handled in code, which keeps the
            // session and config work off the common paths.
            registerBindings();

            // isNull is true both for an absent key and for a JSON null, and both give null.
            if (extraBindings.isNull(id)) {
                return null;
            }
            try {
                // Value might not be a String : Long, Double or boolean are valid too.
                return extraBindings.get(id).toString();
            } catch (JSONException e) {
                throw new IllegalStateException("Unknown binding: " + id);
            }
        }

        public void registerBindings() {
            BranchSearchCore core = BranchSearchCore.getInstance();

            // When the core is null, nothing is loaded and the flag stays false, so the next
            // lookup tries again.
            if ((!bindingsRegistered) && (core != null)) {
                core.getSessionState().putBindings(extraBindings);
                core.getBranchConfig().putConfigBindings(extraBindings, new AppContextHelper(core.getContext()), core.getSessionStatus());
                bindingsRegistered = true;
            }
        }
    }
}
