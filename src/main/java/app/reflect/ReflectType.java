/*
 * Marks a reflected type that carries annotations and declares nothing more.
 */
package app.reflect;

public interface ReflectType extends Annotated {}
