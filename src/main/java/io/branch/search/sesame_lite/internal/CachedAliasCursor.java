/*
 * Writes CachedAlias objects to an ObjectBox store and supplies their key. put sends the four
 * nullable strings in a first collect call. It then sends the source priority with the row id in a
 * closing call that returns the key. put stores that key back on the object, and getId reads the
 * same rowId field, so both use one key.
 */
package io.branch.search.sesame_lite.internal;


import app.search5.CachedAliasSchema;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Adapts entity CachedAlias for object-relational operations.
 */
public final class CachedAliasCursor extends Cursor<CachedAlias> {

    public static final CursorFactory<CachedAlias> FACTORY = CachedAliasSchema.objectFactory;

    public static final int PACKAGE_NAME_PROPERTY_ID;

    public static final int COMPONENT_PROPERTY_ID;

    public static final int MATCH_ALIAS_PROPERTY_ID;

    public static final int DISPLAY_OVERRIDE_PROPERTY_ID;

    public static final int SOURCE_PRIORITY_PROPERTY_ID;

    // Property ids of the entity's columns.
    static {
        // put uses these numbers as the ids that values are written under, so changing one makes
        // put write that value under a different property.
        PACKAGE_NAME_PROPERTY_ID = 2;
        COMPONENT_PROPERTY_ID = 3;
        MATCH_ALIAS_PROPERTY_ID = 4;
        DISPLAY_OVERRIDE_PROPERTY_ID = 5;
        SOURCE_PRIORITY_PROPERTY_ID = 6;
    }

    public CachedAliasCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, CachedAliasSchema.INSTANCE, boxStore);
    }

    @Override
    public final long getId(CachedAlias entity) {
        return entity.getRowId();
    }

    /**
     * Puts an object into its database.
     *
     * @return The row ID of the put object.
     */
    @Override
    public final long put(CachedAlias entity) {
        String packageName = entity.getPackageName();
        // A null string gets id 0, which makes the collect call skip that slot. For example, a
        // null component gives __id1 = 0, and only the other three strings are written.
        int __id = packageName != null ? PACKAGE_NAME_PROPERTY_ID : 0;
        String component = entity.getComponent();
        int __id1 = component != null ? COMPONENT_PROPERTY_ID : 0;
        String matchAlias = entity.getMatchAlias();
        int __id2 = matchAlias != null ? MATCH_ALIAS_PROPERTY_ID : 0;
        String displayOverride = entity.getDisplayOverride();
        int __id3 = displayOverride != null ? DISPLAY_OVERRIDE_PROPERTY_ID : 0;
        // Flags 1 opens the put; key 0 is passed because the key is given only with the closing
        // call.
        collect400000(cursor, 0, 1,
                __id, packageName, __id1, component, __id2, matchAlias, __id3, displayOverride);

        // Flags 2 completes the put with the current row id. The source priority fills the first
        // of four numeric slots, and the three unused slots get id 0.
        long __assignedLongKey = collect004000(cursor, entity.getRowId(),
                2, SOURCE_PRIORITY_PROPERTY_ID, entity.getSourcePriority(), 0, 0, 0, 0, 0, 0);
        // Writing the returned key back makes a later put of the same object address this row.
        entity.setRowId(__assignedLongKey);
        return __assignedLongKey;
    }
}
