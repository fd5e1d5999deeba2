/*
 * A marker subtype of ReflectCallable that declares no methods of its own.
 */
package app.reflect;

public interface ReflectMember extends ReflectCallable {}
