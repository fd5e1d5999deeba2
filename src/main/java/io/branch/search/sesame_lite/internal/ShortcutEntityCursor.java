/*
 * Writes ShortcutEntity objects to an ObjectBox store. put sends thirteen nullable strings four at
 * a time in three collect calls. A closing call then carries the last string together with the
 * user serial, the deactivation value and the default flag. Only the first call uses flags 1, the
 * middle two use 0, and the closing one uses flags 2 with the row id. That call returns the key,
 * which put stores in rowId, the field getId reads.
 */
package io.branch.search.sesame_lite.internal;

import app.search5.ShortcutEntitySchema;


import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Adapts entity ShortcutEntity for object-relational operations.
 */
public final class ShortcutEntityCursor extends Cursor<ShortcutEntity> {

    public static final CursorFactory<ShortcutEntity> FACTORY = ShortcutEntitySchema.objectFactory;

    public static final int ID_PROPERTY_ID;

    public static final int ID_HASH_PROPERTY_ID;

    public static final int GROUP_ID_PROPERTY_ID;

    public static final int TYPE_PROPERTY_ID;

    public static final int USER_SERIAL_PROPERTY_ID;

    public static final int PACKAGE_NAME_PROPERTY_ID;

    public static final int COMPONENT_PROPERTY_ID;

    public static final int IS_DEFAULT_PROPERTY_ID;

    public static final int DISPLAY_LABEL_PROPERTY_ID;

    public static final int ICON_URI_PROPERTY_ID;

    public static final int INTENT_URI_PROPERTY_ID;

    public static final int DEACTIVATED_ON_PROPERTY_ID;

    public static final int TYPE_DATA1_PROPERTY_ID;

    public static final int TYPE_DATA2_PROPERTY_ID;

    public static final int TYPE_DATA3_PROPERTY_ID;

    public static final int TYPE_DATA4_PROPERTY_ID;

    // Property ids of the entity's columns.
    static {
        // The ids range from 2 to 25 and do not follow field order. put passes each one by name,
        // so each constant's value, not its position here, decides which property a field is
        // written to.
        ID_PROPERTY_ID = 2;
        ID_HASH_PROPERTY_ID = 24;
        GROUP_ID_PROPERTY_ID = 17;
        TYPE_PROPERTY_ID = 5;
        USER_SERIAL_PROPERTY_ID = 25;
        PACKAGE_NAME_PROPERTY_ID = 6;
        COMPONENT_PROPERTY_ID = 7;
        IS_DEFAULT_PROPERTY_ID = 4;
        DISPLAY_LABEL_PROPERTY_ID = 8;
        ICON_URI_PROPERTY_ID = 10;
        INTENT_URI_PROPERTY_ID = 12;
        DEACTIVATED_ON_PROPERTY_ID = 18;
        TYPE_DATA1_PROPERTY_ID = 14;
        TYPE_DATA2_PROPERTY_ID = 15;
        TYPE_DATA3_PROPERTY_ID = 16;
        TYPE_DATA4_PROPERTY_ID = 23;
    }

    public ShortcutEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, ShortcutEntitySchema.INSTANCE, boxStore);
    }

    @Override
    public final long getId(ShortcutEntity entity) {
        return entity.getRowId();
    }

    /**
     * Puts an object into its database.
     *
     * @return The row ID of the put object.
     */
    @Override
    public final long put(ShortcutEntity entity) {
        String id = entity.getId();
        // Each null string gets id 0 so its slot is skipped. For example, with id and type null,
        // only idHash and groupId are written in this call.
        int __id = id != null ? ID_PROPERTY_ID : 0;
        String idHash = entity.getIdHash();
        int __id1 = idHash != null ? ID_HASH_PROPERTY_ID : 0;
        String groupId = entity.getGroupId();
        int __id2 = groupId != null ? GROUP_ID_PROPERTY_ID : 0;
        String type = entity.getType();
        int __id3 = type != null ? TYPE_PROPERTY_ID : 0;
        // First call of the put: flags 1 and key 0, since the key is given only with the closing
        // call.
        collect400000(cursor, 0, 1,
                __id, id, __id1, idHash, __id2, groupId, __id3, type);

        String packageName = entity.getPackageName();
        int __id4 = packageName != null ? PACKAGE_NAME_PROPERTY_ID : 0;
        String component = entity.getComponent();
        int __id5 = component != null ? COMPONENT_PROPERTY_ID : 0;
        String displayLabel = entity.getDisplayLabel();
        int __id6 = displayLabel != null ? DISPLAY_LABEL_PROPERTY_ID : 0;
        String iconUri = entity.getIconUri();
        int __id7 = iconUri != null ? ICON_URI_PROPERTY_ID : 0;
        // This middle batch passes flags 0 because it neither starts nor completes the put.
        collect400000(cursor, 0, 0,
                __id4, packageName, __id5, component, __id6, displayLabel, __id7, iconUri);
        String intentUri = entity.getIntentUri();
        int __id8 = intentUri != null ? INTENT_URI_PROPERTY_ID : 0;
        String typeData1 = entity.getTypeData1();
        int __id9 = typeData1 != null ? TYPE_DATA1_PROPERTY_ID : 0;
        String typeData2 = entity.getTypeData2();
        int __id10 = typeData2 != null ? TYPE_DATA2_PROPERTY_ID : 0;
        String typeData3 = entity.getTypeData3();
        int __id11 = typeData3 != null ? TYPE_DATA3_PROPERTY_ID : 0;
        // Last full batch of four strings. typeData4 is the thirteenth string, does not fit here,
        // and goes into the closing call.
        collect400000(cursor, 0, 0,
                __id8, intentUri, __id9, typeData1, __id10, typeData2, __id11, typeData3);
        String typeData4 = entity.getTypeData4();
        int __id12 = typeData4 != null ? TYPE_DATA4_PROPERTY_ID : 0;
        // The closing call's three long slots hold userSerial, deactivatedOn and isDefault as 1 or
        // 0. All three use fixed ids, so each is written even when it is 0. The int, float and
        // double slots and three of the string slots are unused.
        long __assignedLongKey = collect313311(cursor, entity.getRowId(),
                2, __id12, typeData4, 0, null, 0, null, 0, null, USER_SERIAL_PROPERTY_ID, entity.getUserSerial(), DEACTIVATED_ON_PROPERTY_ID, entity.getDeactivatedOn(), IS_DEFAULT_PROPERTY_ID, entity.isDefault() ? 1 : 0, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // The returned key is stored on the entity so later puts and getId use the same row.
        entity.setRowId(__assignedLongKey);
        return __assignedLongKey;
    }
}
