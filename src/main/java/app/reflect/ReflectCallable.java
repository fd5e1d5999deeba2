/*
 * Describes a reflected callable, which can be invoked positionally or through a map of arguments.
 * It also exposes its name, parameters, return type, type parameters, visibility and modifier
 * checks.
 */
package app.reflect;

import java.util.List;
import java.util.Map;

public interface ReflectCallable extends Annotated {
    Object call(Object... args);

    Object callBy(Map args);

    String getName();

    List getParameters();

    ReflectType getReturnType();

    List getTypeParameters();

    NewsCardPageAdapter getVisibility();

    boolean isAbstract();

    boolean isFinal();

    boolean isOpen();
}
