// Stand-in for CameraX's per-frame capture info (CameraX is not served; a device is not rebuilt):
// what a frame sink is handed with each frame number.
package capturemeta;

public interface FrameInfo {
}
