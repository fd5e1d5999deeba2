// Small replacement for Firebase datatransport's transport context (not served): the backend, its extras and the
// priority events go by.
package transport;

import app.core.Priority;

public final class BackendEntry {
    public final String backendName;
    public final byte[] extras;
    public final Priority priority;

    public BackendEntry(String backendName, Priority priority) {
        this(backendName, null, priority);
    }

    public BackendEntry(String backendName, byte[] extras, Priority priority) {
        this.backendName = backendName;
        this.extras = extras;
        this.priority = priority;
    }

    public BackendEntry withPriority(Priority priority) {
        return new BackendEntry(backendName, extras, priority);
    }
}
