package io.branch.search.internal.multiprocess;

import android.os.IBinder;

import androidx.annotation.NonNull;

/**
 * A mechanism to facilitate sending messages from one process to another.
 * <p>
 * See {@link ProcessBridge.Listener} for the incoming messages.
 */
public interface ProcessBridge {

    /**
     * Starts the connection process.
     */
    void start();

    /**
     * If true, {@link Listener#onConnected()} has already been called,
     * and the connection has been established.
     *
     * @return true if connected
     */
    boolean isConnected();

    /**
     * Sets a {@link ProcessBridge.Listener} to receive a call to
     * {@link ProcessBridge.Listener#onConnected()} when the connection
     * is established, and other messages from the other process as described in
     * {@link ProcessBridge.Listener}.
     *
     * @param listener a listener
     */
    void setListener(@NonNull Listener listener);

    /**
     * A listener used to react to changes in the state of the connection, and to
     * receive messages from the other process.
     */
    interface Listener {

        /**
         * Called when the connection is successful.
         */
        void onConnected();

        /**
         * Called with the binder of the other side once it is bound.
         *
         * @param message the binder
         */
        void onMessage(@NonNull IBinder message);

        /**
         * Called when the connection is closed on the other side.
         */
        void onDisconnected();

        /**
         * Callback called when an error occurs during the connection process. If this is
         * called, the connection was not established successfully.
         */
        void onError();
    }
}
