// Stand-in for Google Play services' GoogleApiClient.OnConnectionFailedListener (play-services-base,
// not served by Maven Central): told when a client cannot connect.
package api;

import com.google.android.gms.common.ConnectionResult;

public interface ConnectionFailedListener {
    void onConnectionFailed(ConnectionResult result);
}
