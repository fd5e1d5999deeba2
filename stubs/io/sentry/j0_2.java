// Sentry's outbox sender as the app names it: reads envelopes with the options' reader and serializer.
package io.sentry;

public class j0_2 {
    public final IEnvelopeReader envelopeReader;
    public final ISerializer serializer;
    public final ILogger logger;
    public final long flushTimeoutMillis;

    public j0_2(IEnvelopeReader envelopeReader, ISerializer serializer, ILogger logger, long flushTimeoutMillis) {
        this.envelopeReader = envelopeReader;
        this.serializer = serializer;
        this.logger = logger;
        this.flushTimeoutMillis = flushTimeoutMillis;
    }
}
