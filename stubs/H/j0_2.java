// Stand-in for a CameraX internal lookup by id (not served by Maven Central): c tells whether the
// id is known, i gives what it stands for.
package H;

public interface j0_2 {
    boolean c(int id);

    k0_2 i(int id);
}
