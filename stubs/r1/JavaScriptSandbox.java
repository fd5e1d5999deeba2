// Stand-in for androidx.javascriptengine's JavaScriptSandbox (served only by Google's Maven; a whole JavaScript engine):
// no sandbox can be had here, so connecting to one fails and the JS engine reports its start as failed.
package r1;

import android.content.Context;

import com.google.common.util.concurrent.SettableFuture;

import concurrent.callbacks.CancelableFuture;

public final class JavaScriptSandbox implements AutoCloseable {
    /** Connects to the device's sandbox service; here the future fails at once. */
    public static CancelableFuture<JavaScriptSandbox> createConnectedInstanceAsync(Context context) {
        SettableFuture<JavaScriptSandbox> future = SettableFuture.create();
        future.setException(new SandboxDeadException("No JavaScript sandbox on this device"));
        return new CancelableFuture<>(future);
    }

    /** Creates an isolate to run scripts in. */
    public JavaScriptIsolate createIsolate() {
        return new JavaScriptIsolate();
    }

    @Override
    public void close() {
    }
}
