// The charset Sentry writes JSON in, as the app names it (sentry 7.3.0 keeps it private).
package io.sentry;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class B0_2 {
    public static final Charset d = StandardCharsets.UTF_8;

    private B0_2() {
    }
}
