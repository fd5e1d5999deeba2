// Small replacement for Firebase datatransport's cursor readers (not served): kind 18 reads the stored
// transport contexts (id, backend name, priority, extras).
package app.dispatch2

import android.database.Cursor
import app.store.Transformer
import app.transport.BackendEntry

class StatelessDispatcher(val kind: Int) : Transformer<Any, Any?> {
    override fun transform(o: Any): Any? {
        val cursor = o as Cursor
        val entries = ArrayList<BackendEntry>()
        while (cursor.moveToNext()) {
            entries.add(BackendEntry(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getBlob(3)))
        }
        return entries
    }
}
