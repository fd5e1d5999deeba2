/*
 * Describes the ShortcutEntity entity to ObjectBox: entity id 1, names, the seventeen properties
 * in allProperties, rowId as the id read by idGetter, and objectFactory building a
 * ShortcutEntityCursor. Model ids here do not follow the ordinals, so a property's place in the
 * array and its stored id are separate values. The aliases timestamp, ttl and source reuse
 * existing Property objects and add no property of their own.
 */
package app.search5;

import io.branch.search.sesame_lite.internal.ShortcutEntity;
import io.branch.search.sesame_lite.internal.ShortcutEntityCursor;
import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * ObjectBox meta data of ShortcutEntity: its properties, with the ids that ShortcutEntityCursor writes, and the
 * factory of its cursor.
 */
@SuppressWarnings("unchecked")
public final class ShortcutEntitySchema implements EntityInfo<ShortcutEntity> {
    public static final int ENTITY_ID = 1;

    public static final CursorFactory<ShortcutEntity> objectFactory = (tx, cursor, boxStore) -> new ShortcutEntityCursor(tx, cursor, boxStore);

    public static final IdGetter<ShortcutEntity> idGetter = ShortcutEntity::getRowId;

    /**
     * Created before the properties below, which pass INSTANCE to their constructors; declared
     * after them, static initialization would hand them null.
     */
    public static final ShortcutEntitySchema INSTANCE = new ShortcutEntitySchema();

    /**
     * Ordinal 0, model id 1, flagged as the id; getIdProperty returns it and idGetter reads the
     * same rowId.
     */
    public static final Property<ShortcutEntity> rowIdProperty = new Property<>(INSTANCE, 0, 1, long.class, "rowId", true, "rowId");
    public static final Property<ShortcutEntity> idProperty = new Property<>(INSTANCE, 1, 2, String.class, "id");
    /**
     * Ordinal 2 but model id 24: the id is the stored key and the ordinal only the index in
     * allProperties, so the two need not agree.
     */
    public static final Property<ShortcutEntity> idHashProperty = new Property<>(INSTANCE, 2, 24, String.class, "idHash");
    public static final Property<ShortcutEntity> groupIdProperty = new Property<>(INSTANCE, 3, 17, String.class, "groupId");
    public static final Property<ShortcutEntity> typeProperty = new Property<>(INSTANCE, 4, 5, String.class, "type");
    public static final Property<ShortcutEntity> userSerialProperty = new Property<>(INSTANCE, 5, 25, long.class, "userSerial");
    public static final Property<ShortcutEntity> packageNameProperty = new Property<>(INSTANCE, 6, 6, String.class, "packageName");
    public static final Property<ShortcutEntity> componentProperty = new Property<>(INSTANCE, 7, 7, String.class, "component");
    /**
     * Another gap between the two numbers: ordinal 8 carries model id 4, below every id around it.
     */
    public static final Property<ShortcutEntity> isDefaultProperty = new Property<>(INSTANCE, 8, 4, boolean.class, "isDefault");
    public static final Property<ShortcutEntity> displayLabelProperty = new Property<>(INSTANCE, 9, 8, String.class, "displayLabel");
    public static final Property<ShortcutEntity> iconUriProperty = new Property<>(INSTANCE, 10, 10, String.class, "iconUri");
    public static final Property<ShortcutEntity> intentUriProperty = new Property<>(INSTANCE, 11, 12, String.class, "intentUri");
    /**
     * Ordinal 12, model id 18; the timestamp and ttl aliases below are this same object and source
     * is packageNameProperty, so a query through an alias reads the same property.
     */
    public static final Property<ShortcutEntity> deactivatedOnProperty = new Property<>(INSTANCE, 12, 18, long.class, "deactivatedOn");
    /** deactivatedOn under the merge's name (-1 while the row is active). */
    public static final Property<ShortcutEntity> timestamp = deactivatedOnProperty;
    /** deactivatedOn under the link import's name (its rows with a ttl below 0: -1 while active, else the deactivation time). */
    public static final Property<ShortcutEntity> ttl = deactivatedOnProperty;
    /** packageName under the link import's name: the packages whose links are refreshed. */
    public static final Property<ShortcutEntity> source = packageNameProperty;
    /**
     * The ordinals resume at 13 straight after deactivatedOnProperty, since the aliases take no
     * slot.
     */
    public static final Property<ShortcutEntity> typeData1Property = new Property<>(INSTANCE, 13, 14, String.class, "typeData1");
    public static final Property<ShortcutEntity> typeData2Property = new Property<>(INSTANCE, 14, 15, String.class, "typeData2");
    public static final Property<ShortcutEntity> typeData3Property = new Property<>(INSTANCE, 15, 16, String.class, "typeData3");
    /**
     * Ordinal 16 with model id 23, out of step with ids 14 to 16 just before it.
     */
    public static final Property<ShortcutEntity> typeData4Property = new Property<>(INSTANCE, 16, 23, String.class, "typeData4");

    /**
     * Seventeen entries in ordinal order with no alias among them; a new property needs the next
     * ordinal and a place here.
     */
    public static final Property<ShortcutEntity>[] allProperties = new Property[]{rowIdProperty, idProperty, idHashProperty, groupIdProperty, typeProperty, userSerialProperty, packageNameProperty, componentProperty, isDefaultProperty, displayLabelProperty, iconUriProperty, intentUriProperty, deactivatedOnProperty, typeData1Property, typeData2Property, typeData3Property, typeData4Property};

    @Override
    public String getEntityName() {
        return "ShortcutEntity";
    }

    @Override
    public String getDbName() {
        return "ShortcutEntity";
    }

    @Override
    public Class<ShortcutEntity> getEntityClass() {
        return ShortcutEntity.class;
    }

    @Override
    public int getEntityId() {
        return ENTITY_ID;
    }

    @Override
    public Property<ShortcutEntity>[] getAllProperties() {
        return allProperties;
    }

    @Override
    public Property<ShortcutEntity> getIdProperty() {
        return rowIdProperty;
    }

    @Override
    public IdGetter<ShortcutEntity> getIdGetter() {
        return idGetter;
    }

    @Override
    public CursorFactory<ShortcutEntity> getCursorFactory() {
        return objectFactory;
    }
}
