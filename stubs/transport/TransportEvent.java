// Small replacement for Firebase datatransport's event (not served): what is sent and when it was made.
package transport;

public final class TransportEvent {
    public final String payload;
    public final long timestampMs;

    public TransportEvent(String payload, long timestampMs) {
        this.payload = payload;
        this.timestampMs = timestampMs;
    }
}
