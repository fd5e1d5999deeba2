package io.branch.search.internal.sqlite;

import androidx.annotation.Nullable;

import java.io.Closeable;

/**
 * A table writer, a helper to write tables to the database.
 */
public interface TableWriter extends Closeable {

    /**
     * Sets the listener.
     *
     * @param listener the listener
     * @throws InterruptedException if interrupted
     */
    void setListener(@Nullable BatchConsumer listener) throws InterruptedException;

    /**
     * Flushes all the batches to the consumer.
     */
    void flush();
}
