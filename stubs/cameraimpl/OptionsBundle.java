// Stand-in for CameraX's read-only option set (camera-core is not served): a copy of mutable options.
package cameraimpl;

import camerainterop.OptionVisitor;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps one value per string id, unlike CameraX's bundle, which keeps a value per option priority.
 */
public class OptionsBundle implements ReadableConfig {
    public final TreeMap<String, Object> options;

    OptionsBundle(TreeMap<String, Object> options) {
        this.options = options;
    }

    public static OptionsBundle copyOf(MutableOptions source) {
        return new OptionsBundle(new TreeMap<>(source.options));
    }

    public Object retrieve(String key, Object valueIfMissing) {
        return options.containsKey(key) ? options.get(key) : valueIfMissing;
    }

    @Override
    public void visitOptions(OptionVisitor visitor) {
        for (Map.Entry<String, Object> entry : options.entrySet()) {
            visitor.visit(entry.getKey(), entry.getValue());
        }
    }
}
