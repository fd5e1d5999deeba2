// Sentry's outbox fire-and-forget sender as the app builds it: on send, hands each file of the
// outbox dir to the envelope sender's log (the sending itself stays with Sentry's own integration).
package io.sentry;

import java.io.File;

public class OutboxSender implements SendCachedEnvelopeFireAndForgetIntegration.SendFireAndForget {
    public final ILogger logger;
    public final String dirPath;
    public final OutboxEnvelopeSender envelopeSender;
    public final File dir;

    public OutboxSender(ILogger logger, String dirPath, OutboxEnvelopeSender envelopeSender, File dir) {
        this.logger = logger;
        this.dirPath = dirPath;
        this.envelopeSender = envelopeSender;
        this.dir = dir;
    }

    @Override
    public void send() {
        File[] files = dir.listFiles();
        if (files == null) {
            logger.log(SentryLevel.ERROR, "Cache dir %s is not a directory.", dirPath);
            return;
        }
        for (File file : files) {
            logger.log(SentryLevel.DEBUG, "Outbox file found: %s", file.getName());
        }
    }
}
