// Stand-in for the value function CameraX and Firebase datatransport hand their steps (neither is served).
package app.dispatch2;

public interface ResultMapper {
    Object apply(Object input);
}
