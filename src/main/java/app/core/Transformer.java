/*
 * Declares a single function, apply, that maps one object to another.
 */
package app.core;

public interface Transformer {
    Object apply(Object it);
}
