// Stand-in for CameraX's list of a camera's quirks (CameraX is not served; a device is not
// rebuilt): lookups by quirk type over the quirks it is given.
package cameracore;

import java.util.ArrayList;
import java.util.List;

public class ComponentProvider {
    private final List<?> quirks;

    public ComponentProvider(List<?> quirks) {
        this.quirks = quirks;
    }

    /** The first quirk of the given type, or null. */
    public <T> T get(Class<T> type) {
        for (Object quirk : quirks) {
            if (type.isInstance(quirk)) {
                return type.cast(quirk);
            }
        }
        return null;
    }

    public <T> List<T> getAll(Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Object quirk : quirks) {
            if (type.isInstance(quirk)) {
                result.add(type.cast(quirk));
            }
        }
        return result;
    }

    public boolean contains(Class<?> type) {
        return get(type) != null;
    }
}
