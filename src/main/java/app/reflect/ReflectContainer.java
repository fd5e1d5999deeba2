package app.reflect;

/**
 * A reflection element that declares members, such as a class; it reports its simple name.
 */
public interface ReflectContainer {
    String getSimpleName();
}
