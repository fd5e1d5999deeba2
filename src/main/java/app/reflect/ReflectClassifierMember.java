/*
 * Combines container and annotation access for a classifier member and adds nothing else.
 */
package app.reflect;

public interface ReflectClassifierMember extends ReflectContainer, Annotated {}
