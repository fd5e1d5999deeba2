// Guava's immediate futures as the app names them.
package futures;

import com.google.common.util.concurrent.ForwardingListenableFuture;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.N_2;

public final class FutureValues {
    private FutureValues() {
    }

    public static N_2<Object> immediate(Object value) {
        return new Immediate(value);
    }

    private static final class Immediate extends ForwardingListenableFuture.SimpleForwardingListenableFuture<Object>
            implements N_2<Object> {
        Immediate(Object value) {
            super(Futures.immediateFuture(value));
        }
    }
}
