package io.branch.search.internal.util;

import function.Task;

import java.util.List;

/**
 * Supplies the list from the first source on the first call and from the second source afterwards.
 */
public class OneShotListSupplier implements Task {

    public boolean invoked = false;
    public final Task first;
    public final Task second;

    public OneShotListSupplier(Task first, Task second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public List invoke() {
        // invoked is set on the first call and never cleared here, so first runs at most once and
        // every later call goes to second.
        if (!invoked) {
            invoked = true;
            return (List) first.invoke();
        } else {
            return (List) second.invoke();
        }
    }

}
