// Stand-in for ObjectBox's cursor factory under the name the app's code uses (the served
// io.objectbox.internal.CursorFactory names its method createCursor): n makes the cursor of a
// transaction.
package r4;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

public interface E_2 {
    Cursor<?> n(Transaction tx, long cursorHandle, BoxStore store);
}
