// Stand-in for androidx.javascriptengine's sandbox-dead exception (served only by Google's Maven).
package r1;

public class k_2 extends RuntimeException {
    public k_2(String message) {
        super(message);
    }
}
