package io.branch.search.internal.util;

import kotlin.jvm.functions.Function0;

import java.util.List;

/**
 * Supplies the list from the first source on the first call and from the second source afterwards.
 */
public class OneShotListSupplier<T> implements Function0<List<T>> {

    public boolean invoked = false;
    public final Function0<List<T>> first;
    public final Function0<List<T>> second;

    public OneShotListSupplier(Function0<List<T>> first, Function0<List<T>> second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public List<T> invoke() {
        // invoked is set on the first call and never cleared here, so first runs at most once and
        // every later call goes to second.
        if (!invoked) {
            invoked = true;
            return first.invoke();
        } else {
            return second.invoke();
        }
    }

}
