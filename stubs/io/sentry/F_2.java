// The Sentry serializer as the app names it (sentry 7.3.0's JsonSerializer is final and names its method
// serialize): writes an envelope, event or client report as JSON.
package io.sentry;

import java.io.IOException;
import java.io.Writer;

public final class F_2 {
    private final JsonSerializer serializer;

    public F_2(SentryOptions options) {
        serializer = new JsonSerializer(options);
    }

    public <T> void q(T entity, Writer writer) throws IOException {
        serializer.serialize(entity, writer);
    }
}
