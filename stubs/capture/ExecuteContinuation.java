// Stand-in for CameraX's capture result (camera-core is not served): its tags, timestamp, states and
// the camera2 result behind it.
package capture;

import android.hardware.camera2.CaptureResult;

public interface ExecuteContinuation {
    SampleData getDefaultPriority();

    long getTimeout();

    SampleState getNetworkType();

    SampleFlag getStatus();

    SampleLevel getState();

    CaptureResult getCaptureResult();
}
