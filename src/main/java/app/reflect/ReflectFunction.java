/*
 * Adds function-only modifier checks, such as inline, suspend and infix, to a reflected callable.
 */
package app.reflect;

import app.coroutine2.ContentLoader;

public interface ReflectFunction extends ReflectCallable, ContentLoader {
    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    boolean isSuspend();
}
