package io.branch.search.internal.multiprocess

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder

/**
 * Process bridge that binds to [BranchSearchService] and forwards the connection events to the listener.
 */
class BranchSearchServiceConnection(private val context: Context) : ProcessBridge {

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // A null binder is routed to onNullBinding, so onError fires for it as well as for the
            // framework callback.
            service?.let { listener.onMessage(it) } ?: onNullBinding(name)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // The binding stays and the system reconnects it, so the listener only awaits the new
            // binder (onConnected); a dead binding goes to onDisconnected, which binds again.
            listener.onConnected()
        }

        override fun onBindingDied(name: ComponentName?) {
            listener.onDisconnected()
        }

        override fun onNullBinding(name: ComponentName?) {
            listener.onError()
        }
    }

    /**
     * The listener used to communicate with the internal service.
     */
    private lateinit var listener: ProcessBridge.Listener

    /**
     * Must be called before binding, since any callback reads this lateinit field and throws if it
     * is unset.
     */
    override fun setListener(newListener: ProcessBridge.Listener) {
        listener = newListener
    }

    /**
     * Unbinds from the service. The system throws IllegalArgumentException for a connection that
     * is not bound (closed before it was bound, or unbound already after an error); it is ignored.
     */
    override fun start() {
        try {
            context.unbindService(connection)
        } catch (ignored: IllegalArgumentException) {
        }
    }

    override fun isConnected(): Boolean {
        // The result is bindService's, meaning the bind request was accepted, not that a binder
        // has arrived yet.
        return context.bindService(BranchSearchService.createIntent(context), connection, Context.BIND_AUTO_CREATE or Context.BIND_IMPORTANT)
    }
}
