/*
 * Callback that takes one batch of items as a raw List.
 */
package io.branch.search.internal.sqlite;

import java.util.List;

public interface BatchConsumer {
    void accept(List list);
}
