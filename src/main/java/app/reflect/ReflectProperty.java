/*
 * A reflective member that can also be invoked as a one-argument Function1.
 */
package app.reflect;

import kotlin.jvm.functions.Function1;

public interface ReflectProperty extends ReflectMember, Function1 {}
