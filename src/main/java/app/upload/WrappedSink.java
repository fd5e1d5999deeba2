package app.upload;

import okio.ForwardingSink;
import okio.Sink;

/** Passes every write through unchanged to the wrapped sink. */
public final class WrappedSink extends ForwardingSink {
    /**
     * Adds no behaviour of its own. Every call reaches the given sink.
     */
    public WrappedSink(Sink sink) {
        super(sink);
    }
}
