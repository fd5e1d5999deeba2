// Stand-in for CameraX's future callback (androidx.camera.core.impl.utils.futures, not served by Maven Central): Guava's FutureCallback.
package L;

import com.google.common.util.concurrent.FutureCallback;

public interface ResultHandler extends FutureCallback<Object> {
}
