package app.reflect;

import java.lang.reflect.Field;

/** Reflection lookups of hidden platform members. */
public final class ReflectUtils {

    private ReflectUtils() {
    }

    /** The declared field of the named class, made accessible. */
    public static Field findField(String className, String fieldName) throws ClassNotFoundException, NoSuchFieldException {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        return field;
    }
}
