// Stand-in for the Measurement SDK's opened-connection holder (Firebase Analytics is not served at
// the versions tried): app.flags.ConnectionFlagSupplier.openConnection2 wraps its connection in it.
package http;

import java.net.HttpURLConnection;

public final class ConnectionResult {
    public final HttpURLConnection connection;

    public ConnectionResult(HttpURLConnection connection) {
        this.connection = connection;
    }
}
