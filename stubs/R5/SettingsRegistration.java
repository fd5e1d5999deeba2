// Small replacement for Firebase sessions' subscriber registry (firebase-sessions is not served): the
// registered subscribers and the adapter their settings go through.
package R5;

import java.util.Set;

public final class SettingsRegistration {
    public final Set<?> subscribers;
    public final Object adapter;

    public SettingsRegistration(Set<?> subscribers, Object adapter) {
        this.subscribers = subscribers;
        this.adapter = adapter;
    }
}
