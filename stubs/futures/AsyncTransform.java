// Stand-in for Guava's async function as the app names it: turns an input into a future.
package futures;

import com.google.common.util.concurrent.ListenableFuture;

public interface AsyncTransform {
    ListenableFuture apply(Object input) throws Exception;
}
