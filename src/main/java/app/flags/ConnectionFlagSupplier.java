/*
 * Supplies one of five Boolean values picked by the integer fixed at construction, and also offers
 * a static helper that opens an HTTP GET connection. Each getValue branch first calls get() on one
 * class's h field, then returns another class's a() result cast to Boolean. The helper ignores
 * type and shares no state with the value lookup.
 */
package app.flags;

import http.ConnectionResult;

import com.google.android.gms.internal.measurement.O3_2;
import com.google.android.gms.internal.measurement.Q3_2;
import com.google.android.gms.internal.measurement.T3_2;
import com.google.android.gms.internal.measurement.U3_2;
import com.google.android.gms.internal.measurement.V3_2;
import com.google.android.gms.internal.measurement.W3_2;
import com.google.android.gms.internal.measurement.f4_2;
import com.google.android.gms.internal.measurement.h4_2;
import com.google.android.gms.internal.measurement.v3_2;
import com.google.android.gms.internal.measurement.x3_2;

import java.io.IOException;

public final class ConnectionFlagSupplier implements CardCache {
    /**
     * Fixed for the object's lifetime; 0 to 3 pick their own case and every other number falls to
     * the default branch.
     */
    public final int type;

    public ConnectionFlagSupplier(int i) {
        type = i;
    }

    @Override
    public Object getValue() {
        switch (type) {
            case 0:
                f4_2.h.get();
                Object val = h4_2.a.a();

                return (Boolean) val;

            case 1:
                T3_2.h.get();
                
                Object val2 = V3_2.b.a();

                return (Boolean) val2;

            case 2:
                O3_2.h.get();
                
                Object val3 = Q3_2.a.a();

                return (Boolean) val3;

            case 3:
                U3_2.h.get();
                
                Object val4 = W3_2.a.a();

                return (Boolean) val4;
                
            default:
                v3_2.h.get();
                
                Object val5 = x3_2.a.a();

                return (Boolean) val5;
        }
    }

    /**
     * The cast means a non-HTTP URL, such as a file: URL, fails with ClassCastException; a
     * malformed URL throws MalformedURLException, which is an IOException.
     */
    public static ConnectionResult openConnection2(String url) throws IOException {
        java.net.URL url2 = new java.net.URL(url);
        java.net.URLConnection conn = url2.openConnection();

        java.net.HttpURLConnection con = (java.net.HttpURLConnection) conn;
        
        con.setRequestMethod("GET");
        con.connect();
        
        ConnectionResult result = new ConnectionResult(con);
        return result;
    }

}
