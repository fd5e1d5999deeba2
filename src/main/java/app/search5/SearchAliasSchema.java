/*
 * Describes to ObjectBox how a SearchAlias row is stored: the entity id and names, seven
 * properties in ordinal order with the property ids its cursor reads and writes, the key property,
 * the key reader and the cursor factory. The getters only return constants or the static fields
 * below.
 */
package app.search5;

import io.branch.search.sesame_lite.internal.SearchAlias;
import io.branch.search.sesame_lite.internal.SearchAliasCursor;
import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * ObjectBox meta data of SearchAlias: its properties, with the ids that SearchAliasCursor writes, and the
 * factory of its cursor.
 */
@SuppressWarnings("unchecked")
public final class SearchAliasSchema implements EntityInfo<SearchAlias> {
    public static final int ENTITY_ID = 4;

    public static final CursorFactory<SearchAlias> objectFactory = (tx, cursor, boxStore) -> new SearchAliasCursor(tx, cursor, boxStore);

    public static final IdGetter<SearchAlias> idGetter = SearchAlias::getRowId;

    /**
     * Initialized before the properties because each Property takes INSTANCE; static fields run in
     * text order, so moving this lower would hand them null.
     */
    public static final SearchAliasSchema INSTANCE = new SearchAliasSchema();

    public static final Property<SearchAlias> rowIdProperty = new Property<>(INSTANCE, 0, 1, long.class, "rowId", true, "rowId");
    public static final Property<SearchAlias> idHashProperty = new Property<>(INSTANCE, 1, 2, String.class, "idHash");
    /**
     * Ids jump here: source at ordinal 2 has id 8, and matchNormalized at ordinal 4 has id 7,
     * below both neighbours, so position in allProperties never gives the id.
     */
    public static final Property<SearchAlias> sourceProperty = new Property<>(INSTANCE, 2, 8, long.class, "source");
    public static final Property<SearchAlias> matchDisplayProperty = new Property<>(INSTANCE, 3, 9, String.class, "matchDisplay");
    public static final Property<SearchAlias> matchNormalizedProperty = new Property<>(INSTANCE, 4, 7, String.class, "matchNormalized");
    public static final Property<SearchAlias> displayOverrideProperty = new Property<>(INSTANCE, 5, 10, String.class, "displayOverride");
    /**
     * The only boxed type, so a row can hold null here, unlike the primitive long of rowId and
     * source.
     */
    public static final Property<SearchAlias> baseScoreProperty = new Property<>(INSTANCE, 6, 11, Integer.class, "baseScore");

    public static final Property<SearchAlias>[] allProperties = new Property[]{rowIdProperty, idHashProperty, sourceProperty, matchDisplayProperty, matchNormalizedProperty, displayOverrideProperty, baseScoreProperty};

    @Override
    public String getEntityName() {
        return "SearchAlias";
    }

    @Override
    public String getDbName() {
        return "SearchAlias";
    }

    @Override
    public Class<SearchAlias> getEntityClass() {
        return SearchAlias.class;
    }

    @Override
    public int getEntityId() {
        return ENTITY_ID;
    }

    @Override
    public Property<SearchAlias>[] getAllProperties() {
        return allProperties;
    }

    /**
     * rowId is the only property built with the id flag, so it is the key the store reads through
     * idGetter.
     */
    @Override
    public Property<SearchAlias> getIdProperty() {
        return rowIdProperty;
    }

    @Override
    public IdGetter<SearchAlias> getIdGetter() {
        return idGetter;
    }

    @Override
    public CursorFactory<SearchAlias> getCursorFactory() {
        return objectFactory;
    }
}
