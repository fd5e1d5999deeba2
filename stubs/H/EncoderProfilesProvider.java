// Stand-in for a CameraX internal lookup by id (not served by Maven Central): c tells whether the
// id is known, i gives what it stands for.
package H;

public interface EncoderProfilesProvider {
    boolean c(int id);

    EncoderProfilesProxy i(int id);
}
