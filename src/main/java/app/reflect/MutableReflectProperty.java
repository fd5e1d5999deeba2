package app.reflect;

import app.function.Function2;

/**
 * A property member that can also be invoked as a Function2.
 */
public interface MutableReflectProperty extends ReflectMember, Function2 {}
