package app.reflect;

import java.lang.reflect.Method;

/**
 * Methods resolved by reflection once and kept for later calls.
 */
public final class ReflectionCache {
    public static Method isInMultiWindowModeMethod;
}
