/*
 * Describes to ObjectBox how a CachedLink row is stored: the entity id and names, nine properties
 * in ordinal order with the property ids its cursor reads and writes, the key property, the key
 * reader and the cursor factory. The store reads all of it through the EntityInfo getters, which
 * hand back a constant or one of the static fields below.
 */
package app.search5;

import io.branch.search.sesame_lite.internal.CachedLink;
import io.branch.search.sesame_lite.internal.CachedLinkCursor;
import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * ObjectBox meta data of CachedLink: its properties, with the ids that CachedLinkCursor writes, and the
 * factory of its cursor.
 */
@SuppressWarnings("unchecked")
public final class CachedLinkSchema implements EntityInfo<CachedLink> {
    public static final int ENTITY_ID = 6;

    public static final CursorFactory<CachedLink> objectFactory = (tx, cursor, boxStore) -> new CachedLinkCursor(tx, cursor, boxStore);

    /**
     * Reads a row's key from rowId, the same property getIdProperty names.
     */
    public static final IdGetter<CachedLink> idGetter = CachedLink::getRowId;

    /**
     * Initialized before the properties because each Property takes INSTANCE as its entity; placed
     * after them, it would still be null when they are built.
     */
    public static final CachedLinkSchema INSTANCE = new CachedLinkSchema();

    /**
     * Ordinals run 0 to 8 and match each property's place in allProperties; every property id here
     * is its ordinal plus one, for example score at ordinal 6 has id 7.
     */
    public static final Property<CachedLink> rowIdProperty = new Property<>(INSTANCE, 0, 1, long.class, "rowId", true, "rowId");
    public static final Property<CachedLink> entityIdProperty = new Property<>(INSTANCE, 1, 2, String.class, "entityId");
    public static final Property<CachedLink> typeProperty = new Property<>(INSTANCE, 2, 3, String.class, "type");
    public static final Property<CachedLink> packageNameProperty = new Property<>(INSTANCE, 3, 4, String.class, "packageName");
    public static final Property<CachedLink> displayLabelProperty = new Property<>(INSTANCE, 4, 5, String.class, "displayLabel");
    public static final Property<CachedLink> descriptionProperty = new Property<>(INSTANCE, 5, 6, String.class, "description");
    /**
     * The only floating-point property; every other one apart from rowId is a String.
     */
    public static final Property<CachedLink> scoreProperty = new Property<>(INSTANCE, 6, 7, double.class, "score");
    public static final Property<CachedLink> iconUriProperty = new Property<>(INSTANCE, 7, 8, String.class, "iconUri");
    public static final Property<CachedLink> linkingJsonProperty = new Property<>(INSTANCE, 8, 9, String.class, "linkingJson");

    /**
     * getAllProperties hands out this same array rather than a copy, so writing into it changes
     * the schema every caller sees.
     */
    public static final Property<CachedLink>[] allProperties = new Property[]{rowIdProperty, entityIdProperty, typeProperty, packageNameProperty, displayLabelProperty, descriptionProperty, scoreProperty, iconUriProperty, linkingJsonProperty};

    @Override
    public String getEntityName() {
        return "CachedLink";
    }

    @Override
    public String getDbName() {
        return "CachedLink";
    }

    @Override
    public Class<CachedLink> getEntityClass() {
        return CachedLink.class;
    }

    @Override
    public int getEntityId() {
        return ENTITY_ID;
    }

    @Override
    public Property<CachedLink>[] getAllProperties() {
        return allProperties;
    }

    @Override
    public Property<CachedLink> getIdProperty() {
        return rowIdProperty;
    }

    @Override
    public IdGetter<CachedLink> getIdGetter() {
        return idGetter;
    }

    @Override
    public CursorFactory<CachedLink> getCursorFactory() {
        return objectFactory;
    }
}
