package app.registry;

import java.util.concurrent.ConcurrentHashMap;

public abstract class ServiceRegistry {
    public static final ConcurrentHashMap<Class<?>, Object> services = new ConcurrentHashMap<>();

    /**
     * Returns the instance registered under AiAnswerConfig, or null when none is registered.
     */
    public static final Object getService() {
        Object object = services.get(AiAnswerConfig.class);
        return object != null ? object : null;
    }

    /** The instance registered under type, or null when none is registered. */
    public static <T> T getService(Class<T> type) {
        return type.cast(services.get(type));
    }

    /** SystemSearchableTask's name for getService(type). */
    public static <T> T get(Class<T> type) {
        return getService(type);
    }
}
