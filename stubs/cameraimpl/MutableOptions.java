// Stand-in for CameraX's mutable option set (camera-core is not served): options by id.
package cameraimpl;

import java.util.TreeMap;

public class MutableOptions implements MutableConfig {
    public final TreeMap<String, Object> options = new TreeMap<>();

    public static MutableOptions create() {
        return new MutableOptions();
    }
}
