/*
 * Builds an ObjectBox cursor from a transaction, cursor id and store, and leaves the cursor's
 * entity type unspecified.
 */
package app.storage

import io.objectbox.BoxStore
import io.objectbox.Cursor
import io.objectbox.Transaction

/**
 * Creates an entity's ObjectBox cursor.
 */
interface BoxCursorFactory {
    fun createCursor(transaction: Transaction, cursorId: Long, store: BoxStore): Cursor<*>
}
