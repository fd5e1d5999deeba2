// Sentry's outbox sender as the app names it: reads envelopes with the options' reader and serializer.
package io.sentry;

public class OutboxEnvelopeSender {
    public final IEnvelopeReader envelopeReader;
    public final ISerializer serializer;
    public final ILogger logger;
    public final long flushTimeoutMillis;

    public OutboxEnvelopeSender(IEnvelopeReader envelopeReader, ISerializer serializer, ILogger logger, long flushTimeoutMillis) {
        this.envelopeReader = envelopeReader;
        this.serializer = serializer;
        this.logger = logger;
        this.flushTimeoutMillis = flushTimeoutMillis;
    }
}
