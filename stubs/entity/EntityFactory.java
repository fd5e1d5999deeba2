// Stand-in for ObjectBox's cursor factory as the app names it: builds an entity's cursor.
package entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

public interface EntityFactory {
    Cursor<?> createCursor(Transaction transaction, long pointer, BoxStore boxStore);
}
