/*
 * Network callback singleton that keeps connectivity in a static int, which starts at -2 and is
 * set to -1 when a network is lost. The request built in the static block is not stored or
 * registered here.
 */
package device.info;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

public final class NetworkStateMonitor extends ConnectivityManager.NetworkCallback {
    public static int networkState;
    public static final NetworkStateMonitor INSTANCE;

    static {
        // capability 12 is NET_CAPABILITY_INTERNET
        new NetworkRequest.Builder().addCapability(12).build();
        // The value before any callback has run.
        networkState = -2;
        INSTANCE = new NetworkStateMonitor();
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public final void onLost(Network network) {
        super.onLost(network);
        // Only onLost changes the state; capability changes are ignored.
        networkState = -1;
    }
}
