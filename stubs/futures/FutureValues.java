// Guava's immediate futures as the app names them.
package futures;

import com.google.common.util.concurrent.ForwardingListenableFuture;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public final class FutureValues {
    private FutureValues() {
    }

    public static ListenableFuture<Object> immediate(Object value) {
        return new Immediate(value);
    }

    private static final class Immediate extends ForwardingListenableFuture.SimpleForwardingListenableFuture<Object> {
        Immediate(Object value) {
            super(Futures.immediateFuture(value));
        }
    }
}
