/*
 * Describes to ObjectBox how a CachedAlias row is stored: the entity id and names, six properties
 * in ordinal order with the property ids its cursor reads and writes, which property is the key,
 * how to read a row's key and how to open a cursor. The store reaches all of it through the
 * EntityInfo getters, and each getter only hands back a constant or one of the static fields
 * below.
 */
package app.search5;

import io.branch.search.sesame_lite.internal.CachedAlias;
import io.branch.search.sesame_lite.internal.CachedAliasCursor;
import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * ObjectBox meta data of CachedAlias: its properties, with the ids that CachedAliasCursor writes, and the
 * factory of its cursor.
 */
@SuppressWarnings("unchecked")
public final class CachedAliasSchema implements EntityInfo<CachedAlias> {
    public static final int ENTITY_ID = 7;

    /**
     * Each call builds a fresh CachedAliasCursor over the transaction, native cursor and store it
     * is given.
     */
    public static final CursorFactory<CachedAlias> objectFactory = (tx, cursor, boxStore) -> new CachedAliasCursor(tx, cursor, boxStore);

    public static final IdGetter<CachedAlias> idGetter = CachedAlias::getRowId;

    /**
     * Must stay above the Property fields: static fields initialize in text order, and each
     * Property is given INSTANCE, which would still be null if the properties came first.
     */
    public static final CachedAliasSchema INSTANCE = new CachedAliasSchema();

    /**
     * The second number is the ordinal and the third the property id; here each id is its ordinal
     * plus one. rowId is the only property built with the id flag, and getIdProperty returns it.
     */
    public static final Property<CachedAlias> rowIdProperty = new Property<>(INSTANCE, 0, 1, long.class, "rowId", true, "rowId");
    public static final Property<CachedAlias> packageNameProperty = new Property<>(INSTANCE, 1, 2, String.class, "packageName");
    public static final Property<CachedAlias> componentProperty = new Property<>(INSTANCE, 2, 3, String.class, "component");
    public static final Property<CachedAlias> matchAliasProperty = new Property<>(INSTANCE, 3, 4, String.class, "matchAlias");
    public static final Property<CachedAlias> displayOverrideProperty = new Property<>(INSTANCE, 4, 5, String.class, "displayOverride");
    public static final Property<CachedAlias> sourcePriorityProperty = new Property<>(INSTANCE, 5, 6, long.class, "sourcePriority");

    public static final Property<CachedAlias>[] allProperties = new Property[]{rowIdProperty, packageNameProperty, componentProperty, matchAliasProperty, displayOverrideProperty, sourcePriorityProperty};

    @Override
    public String getEntityName() {
        return "CachedAlias";
    }

    @Override
    public String getDbName() {
        return "CachedAlias";
    }

    @Override
    public Class<CachedAlias> getEntityClass() {
        return CachedAlias.class;
    }

    @Override
    public int getEntityId() {
        return ENTITY_ID;
    }

    @Override
    public Property<CachedAlias>[] getAllProperties() {
        return allProperties;
    }

    @Override
    public Property<CachedAlias> getIdProperty() {
        return rowIdProperty;
    }

    @Override
    public IdGetter<CachedAlias> getIdGetter() {
        return idGetter;
    }

    @Override
    public CursorFactory<CachedAlias> getCursorFactory() {
        return objectFactory;
    }
}
