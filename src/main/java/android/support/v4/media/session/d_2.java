package android.support.v4.media.session;

import bytestring.Task;

import java.util.concurrent.TimeUnit;

/** Static helpers named by the app's callers under this name. */
public final class d_2 {
    private static final long IDLE_TIMEOUT_NANOS = TimeUnit.SECONDS.toNanos(60);

    /**
     * The watchdog's wait, called holding Task.class: returns the first task whose deadline passed
     * (taken off the queue), null when it waited and the caller should look again, or the head
     * once the queue stayed empty for the idle timeout.
     */
    public static Task awaitTimeout() throws InterruptedException {
        Task node = Task.head.next;
        if (node == null) {
            long start = System.nanoTime();
            Task.class.wait(TimeUnit.NANOSECONDS.toMillis(IDLE_TIMEOUT_NANOS));
            return Task.head.next == null && System.nanoTime() - start >= IDLE_TIMEOUT_NANOS ? Task.head : null;
        }
        long waitNanos = node.timeoutAt - System.nanoTime();
        if (waitNanos > 0) {
            Task.class.wait(waitNanos / 1000000L, (int) (waitNanos % 1000000L));
            return null;
        }
        Task.head.next = node.next;
        node.next = null;
        return node;
    }

    /** The AI engine's setup of its last channel (see initAiEngine). */
    public static volatile app.aiinit.AiInitParams aiInitParams;

    /**
     * Sets up the AI engine for a channel (AiSearchManager.initialize). The engine is no part of
     * this app: this stand-in keeps the params, the channel's answer config (which
     * AiSearchManager.launchSearch reads; it is the AiAnswerConfig service in use until a launch
     * registers another) and the context the answers run in, and the setup succeeds.
     */
    public static void initAiEngine(app.aiinit.AiInitParams params, android.content.Context context) {
        aiInitParams = params;
        config.AnswerConfig.context = context.getApplicationContext();
        String key = params.getChannel().getKey();
        config.AnswerConfig answerConfig = new config.AnswerConfig(key, key, null, null);
        config.AnswerConfig.configs.put(key, answerConfig);
        app.registry.ServiceRegistry.services.putIfAbsent(app.registry.AiAnswerConfig.class, answerConfig);
    }

    /** Stores the search aliases of the merged shortcuts in their box. */
    @SuppressWarnings("unchecked")
    public static void storeSearchAliases(io.objectbox.Box<io.branch.search.sesame_lite.internal.SearchAlias> box, java.util.List<?> aliases) {
        box.put((java.util.Collection<io.branch.search.sesame_lite.internal.SearchAlias>) aliases);
    }

    /** Stores the search aliases of the merged shortcuts in the importer's store. */
    @SuppressWarnings("unchecked")
    public static void storeSearchAliases(io.objectbox.BoxStore store, java.util.List<?> aliases) {
        store.boxFor(io.branch.search.sesame_lite.internal.SearchAlias.class)
                .put((java.util.Collection<io.branch.search.sesame_lite.internal.SearchAlias>) aliases);
    }

    /** The card impression again, with its source (SearchSettingsFragment.reportCardImpression). */
    public static void reportCardImpression(int cardType, String source) {
        app.cache.base.SearchEvent event = new app.cache.base.SearchEvent("b_per_card_imp");
        event.put("type", cardType);
        event.put("source", source);
        event.report(true, false);
    }
}
