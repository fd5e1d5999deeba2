/*
 * Pairs an arbitrary payload with a Priority as a value object. Equality, hashing and the text
 * form all read both fields, and the text form also prints a fixed code=null entry.
 */
package app.core;

public final class Event {
    public final Object payload;
    public final Priority priority;

    public Event(Object payload, Priority priority) {
        this.payload = payload;
        this.priority = priority;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Event) {
            Event that = (Event) o;
            // Both fields are dereferenced, so equality expects a non-null payload and priority.
            return (this.payload.equals(that.payload))
                    && (this.priority.equals(that.priority));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Mixes the fields with multiplier 1000003 and XOR, in the same order that equals compares
        // them.
        int h = 1;
        h *= 1000003;
        // the code is always null and contributes nothing
        h *= 1000003;
        h ^= payload.hashCode();
        h *= 1000003;
        h ^= priority.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "Event{"
                + "code=null, "
                + "payload=" + payload + ", "
                + "priority=" + priority
                + "}";
    }
}
