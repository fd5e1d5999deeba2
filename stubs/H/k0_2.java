// Stand-in for the CameraX internal entry that an H.j0_2 lookup gives (not served by Maven Central).
package H;

public interface k0_2 {
}
