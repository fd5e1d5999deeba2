package com.google.common.util.concurrent;

/**
 * A future that an executor wrapper fails when the executor refuses its listener task.
 */
public abstract class E_2 extends AbstractFuture<Object> {
}
