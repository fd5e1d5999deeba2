/*
 * Runs one of two start-up jobs chosen by id. Id 0 casts source to DefaultDialerReceiver and runs
 * ListenerRegistrar mode 1 on IO. Any other id casts source to ContactsObserver and calls
 * pullContacts on its database holder.
 */
package app.search5

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class InitCoroutine(private val source: Any, private val id: Int) {
    suspend fun run() {
        when (id) {
            0 -> {
                val receiver = source as DefaultDialerReceiver
                val defaults = receiver.sesameLite
                val initializer = ListenerRegistrar(defaults, 1)
                withContext(Dispatchers.IO) { initializer.run() }
            }

            else -> {
                val observer = source as ContactsObserver
                val holder = observer.databaseHolder
                holder.pullContacts()
            }
        }
    }
}
