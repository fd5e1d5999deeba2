// Stand-in for CameraX's value function (camera-core is not served): a value from an input.
package M3;

public interface ContinuationHandle {
    Object apply(Object input);
}
