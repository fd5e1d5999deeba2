// Stand-in for Google Play services' GoogleApiClient.ConnectionCallbacks (play-services-base, not
// served by Maven Central): told when a client connects or its connection is suspended.
package api;

import android.os.Bundle;

public interface ConnectionCallbacks {
    void onConnected(Bundle connectionHint);

    void onConnectionSuspended(int cause);
}
