// Stand-in for androidx.javascriptengine's JavaScriptIsolate (served only by Google's Maven; a whole JavaScript engine):
// without an engine, every evaluation fails.
package r1;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public final class JavaScriptIsolate implements AutoCloseable {
    public ListenableFuture<String> evaluateJavaScriptAsync(String code) {
        return Futures.immediateFailedFuture(new IllegalStateException("No JavaScript engine to evaluate the script"));
    }

    @Override
    public void close() {
    }
}
