// Stand-in for androidx.javascriptengine's sandbox-dead exception (served only by Google's Maven).
package r1;

public class SandboxDeadException extends RuntimeException {
    public SandboxDeadException(String message) {
        super(message);
    }
}
