/*
 * Writes CachedLink objects to an ObjectBox store in two collect calls and stores the returned key
 * in rowId, which getId also reads. The first call carries flags 1 and the first four nullable
 * strings. The second carries flags 2, the row id, the remaining three strings and the score, and
 * it is the only call that returns a key.
 */
package io.branch.search.sesame_lite.internal;


import app.search5.CachedLinkSchema;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Adapts entity CachedLink for object-relational operations.
 */
public final class CachedLinkCursor extends Cursor<CachedLink> {

    public static final CursorFactory<CachedLink> FACTORY = CachedLinkSchema.objectFactory;

    public static final int ENTITY_ID_PROPERTY_ID;

    public static final int TYPE_PROPERTY_ID;

    public static final int PACKAGE_NAME_PROPERTY_ID;

    public static final int DISPLAY_LABEL_PROPERTY_ID;

    public static final int DESCRIPTION_PROPERTY_ID;

    public static final int SCORE_PROPERTY_ID;

    public static final int ICON_URI_PROPERTY_ID;

    public static final int LINKING_JSON_PROPERTY_ID;

    // Property ids of the entity's columns.
    static {
        // put writes each value under these ids. SCORE_PROPERTY_ID is passed on every put; each
        // string id is passed only when its string is non-null.
        ENTITY_ID_PROPERTY_ID = 2;
        TYPE_PROPERTY_ID = 3;
        PACKAGE_NAME_PROPERTY_ID = 4;
        DISPLAY_LABEL_PROPERTY_ID = 5;
        DESCRIPTION_PROPERTY_ID = 6;
        SCORE_PROPERTY_ID = 7;
        ICON_URI_PROPERTY_ID = 8;
        LINKING_JSON_PROPERTY_ID = 9;
    }

    public CachedLinkCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, CachedLinkSchema.INSTANCE, boxStore);
    }

    @Override
    public final long getId(CachedLink entity) {
        return entity.getRowId();
    }

    /**
     * Puts an object into its database.
     *
     * @return The row ID of the put object.
     */
    @Override
    public final long put(CachedLink entity) {
        String entityId = entity.getEntityId();
        // A null string maps to id 0 and its slot is skipped. For example, a null type leaves only
        // entityId, packageName and displayLabel in this batch.
        int __id = entityId != null ? ENTITY_ID_PROPERTY_ID : 0;
        String type = entity.getType();
        int __id1 = type != null ? TYPE_PROPERTY_ID : 0;
        String packageName = entity.getPackageName();
        int __id2 = packageName != null ? PACKAGE_NAME_PROPERTY_ID : 0;
        String displayLabel = entity.getDisplayLabel();
        int __id3 = displayLabel != null ? DISPLAY_LABEL_PROPERTY_ID : 0;
        collect400000(cursor, 0, 1,
                __id, entityId, __id1, type, __id2, packageName, __id3, displayLabel);

        String description = entity.getDescription();
        int __id4 = description != null ? DESCRIPTION_PROPERTY_ID : 0;
        String iconUri = entity.getIconUri();
        int __id5 = iconUri != null ? ICON_URI_PROPERTY_ID : 0;
        String linkingJson = entity.getLinkingJson();
        int __id6 = linkingJson != null ? LINKING_JSON_PROPERTY_ID : 0;
        // The argument list has fixed slots for three strings, a byte array, three longs, three
        // ints, a float and a double. Only the three string slots and the final double slot, which
        // takes the score, are used; every other slot has id 0.
        long __assignedLongKey = collect313311(cursor, entity.getRowId(),
                2, __id4, description, __id5, iconUri, __id6, linkingJson, 0, null, 0, 0L, 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, SCORE_PROPERTY_ID, entity.getScore());
        // The key from the closing call becomes the object's rowId, so getId returns it from now
        // on.
        entity.setRowId(__assignedLongKey);
        return __assignedLongKey;
    }
}
