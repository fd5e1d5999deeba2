// Small replacement for Firebase datatransport's default scheduler (not served): the backends by name and the
// store it writes scheduled events to.
package eventscheduling;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public final class EventScheduler {
    public static final Logger LOGGER = Logger.getLogger("TransportRuntime");

    public final Map<String, Object> backendRegistry = new HashMap<>();
    public final Object guard;

    public EventScheduler(Object guard) {
        this.guard = guard;
    }
}
