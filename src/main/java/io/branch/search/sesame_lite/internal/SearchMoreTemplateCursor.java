/*
 * Writes SearchMoreTemplate objects to an ObjectBox store in two collect calls. The first sends
 * four nullable strings with flags 1. The second sends two more strings and the app-intent flag
 * with flags 2 and the row id. The closing call returns the key, which put stores in rowId, the
 * field getId reads.
 */
package io.branch.search.sesame_lite.internal;

import app.search5.SearchMoreTemplateSchema;


import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Adapts entity SearchMoreTemplate for object-relational operations.
 */
public final class SearchMoreTemplateCursor extends Cursor<SearchMoreTemplate> {

    public static final CursorFactory<SearchMoreTemplate> FACTORY = SearchMoreTemplateSchema.objectFactory;

    public static final int TYPE_PROPERTY_ID;

    public static final int PACKAGE_NAME_PROPERTY_ID;

    public static final int COMPONENT_PROPERTY_ID;

    public static final int LABEL_PROPERTY_ID;

    public static final int ICON_URI_PROPERTY_ID;

    public static final int INTENT_URI_TEMPLATE_PROPERTY_ID;

    public static final int APP_INTENT_PROPERTY_ID;

    // Property ids of the entity's columns.
    static {
        // put writes each value under these ids, so changing a constant moves that value to a
        // different property.
        TYPE_PROPERTY_ID = 2;
        PACKAGE_NAME_PROPERTY_ID = 3;
        COMPONENT_PROPERTY_ID = 4;
        LABEL_PROPERTY_ID = 5;
        ICON_URI_PROPERTY_ID = 6;
        INTENT_URI_TEMPLATE_PROPERTY_ID = 7;
        APP_INTENT_PROPERTY_ID = 8;
    }

    public SearchMoreTemplateCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, SearchMoreTemplateSchema.INSTANCE, boxStore);
    }

    @Override
    public final long getId(SearchMoreTemplate entity) {
        return entity.getRowId();
    }

    /**
     * Puts an object into its database.
     *
     * @return The row ID of the put object.
     */
    @Override
    public final long put(SearchMoreTemplate entity) {
        String type = entity.getType();
        // A null string gets id 0 and is skipped. For example, a null component gives __id2 = 0
        // and leaves type, packageName and label in this batch.
        int __id = type != null ? TYPE_PROPERTY_ID : 0;
        String packageName = entity.getPackageName();
        int __id1 = packageName != null ? PACKAGE_NAME_PROPERTY_ID : 0;
        String component = entity.getComponent();
        int __id2 = component != null ? COMPONENT_PROPERTY_ID : 0;
        String label = entity.getLabel();
        int __id3 = label != null ? LABEL_PROPERTY_ID : 0;
        // Flags 1 opens the put; key 0 is passed because the key goes only with the closing call.
        collect400000(cursor, 0, 1,
                __id, type, __id1, packageName, __id2, component, __id3, label);

        String iconUri = entity.getIconUri();
        int __id4 = iconUri != null ? ICON_URI_PROPERTY_ID : 0;
        String intentUriTemplate = entity.getIntentUriTemplate();
        int __id5 = intentUriTemplate != null ? INTENT_URI_TEMPLATE_PROPERTY_ID : 0;
        // isAppIntent goes into the first long slot as 1 or 0. Its id is always passed, so false
        // is written as 0 rather than skipped. The third string slot and the byte-array slot are
        // unused.
        long __assignedLongKey = collect313311(cursor, entity.getRowId(),
                2, __id4, iconUri, __id5, intentUriTemplate, 0, null, 0, null, APP_INTENT_PROPERTY_ID, entity.isAppIntent() ? 1 : 0, 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // The store's key is kept in rowId so the next put of this object refers to the same row.
        entity.setRowId(__assignedLongKey);
        return __assignedLongKey;
    }
}
