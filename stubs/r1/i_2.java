// Stand-in for androidx.javascriptengine's JavaScriptSandbox (served only by Google's Maven; a whole JavaScript engine):
// no sandbox can be had here, so connecting to one fails and the JS engine reports its start as failed.
package r1;

import android.content.Context;

import com.google.common.util.concurrent.SettableFuture;

import concurrent.callbacks.CancelableFuture;

public final class i_2 implements AutoCloseable {
    /** Connects to the device's sandbox service; here the future fails at once. */
    public static CancelableFuture<i_2> a(Context context) {
        SettableFuture<i_2> future = SettableFuture.create();
        future.setException(new k_2("No JavaScript sandbox on this device"));
        return new CancelableFuture<>(future);
    }

    /** Creates an isolate to run scripts in. */
    public g_2 f() {
        return new g_2();
    }

    @Override
    public void close() {
    }
}
