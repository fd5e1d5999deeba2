// Stand-in for CameraX's TagBundle (androidx.camera.core.impl, not served by Maven Central): the tags
// that a capture carries; EMPTY carries none.
package cameracore;

import java.util.Collections;
import java.util.Map;

public class SampleData {
    public static final SampleData EMPTY = new SampleData(Collections.emptyMap());

    public final Map<String, Object> tags;

    public SampleData(Map<String, Object> tags) {
        this.tags = tags;
    }

    public Object getTag(String key) {
        return tags.get(key);
    }
}
