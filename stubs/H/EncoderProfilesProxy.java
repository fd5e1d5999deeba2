// Stand-in for the CameraX internal entry that an H.EncoderProfilesProvider lookup gives (not served by Maven Central).
package H;

public interface EncoderProfilesProxy {
}
