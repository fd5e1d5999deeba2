/*
 * Describes the SearchMoreTemplate entity to ObjectBox through the EntityInfo interface: entity
 * id, names and the property table, idGetter for an object's id and objectFactory to build a
 * SearchMoreTemplateCursor. Each Property pairs an ordinal, its index in allProperties, with a
 * model id, and names the entity field it maps.
 */
package app.search5;

import io.branch.search.sesame_lite.internal.SearchMoreTemplate;
import io.branch.search.sesame_lite.internal.SearchMoreTemplateCursor;
import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * ObjectBox meta data of SearchMoreTemplate: its properties, with the ids that SearchMoreTemplateCursor writes, and the
 * factory of its cursor.
 */
@SuppressWarnings("unchecked")
public final class SearchMoreTemplateSchema implements EntityInfo<SearchMoreTemplate> {
    /**
     * Model id of this entity; the other schemas shown take 1 and 2, so each id stays distinct.
     */
    public static final int ENTITY_ID = 5;

    public static final CursorFactory<SearchMoreTemplate> objectFactory = (tx, cursor, boxStore) -> new SearchMoreTemplateCursor(tx, cursor, boxStore);

    public static final IdGetter<SearchMoreTemplate> idGetter = SearchMoreTemplate::getRowId;

    /**
     * Created before the properties below, which pass INSTANCE to their constructors; declared
     * after them, static initialization would hand them null instead.
     */
    public static final SearchMoreTemplateSchema INSTANCE = new SearchMoreTemplateSchema();

    /**
     * Ordinal 0, model id 1; the true flag marks rowId as the id property, the one getIdProperty
     * returns, and its long value is what idGetter reads.
     */
    public static final Property<SearchMoreTemplate> rowIdProperty = new Property<>(INSTANCE, 0, 1, long.class, "rowId", true, "rowId");
    public static final Property<SearchMoreTemplate> typeProperty = new Property<>(INSTANCE, 1, 2, String.class, "type");
    public static final Property<SearchMoreTemplate> packageNameProperty = new Property<>(INSTANCE, 2, 3, String.class, "packageName");
    public static final Property<SearchMoreTemplate> componentProperty = new Property<>(INSTANCE, 3, 4, String.class, "component");
    public static final Property<SearchMoreTemplate> labelProperty = new Property<>(INSTANCE, 4, 5, String.class, "label");
    public static final Property<SearchMoreTemplate> iconUriProperty = new Property<>(INSTANCE, 5, 6, String.class, "iconUri");
    public static final Property<SearchMoreTemplate> intentUriTemplateProperty = new Property<>(INSTANCE, 6, 7, String.class, "intentUriTemplate");
    /**
     * The only non-string property after the id: a boolean at ordinal 7, model id 8.
     */
    public static final Property<SearchMoreTemplate> isAppIntentProperty = new Property<>(INSTANCE, 7, 8, boolean.class, "isAppIntent");

    /**
     * Lists the properties in ordinal order and must come after their declarations, or the array
     * would hold nulls.
     */
    public static final Property<SearchMoreTemplate>[] allProperties = new Property[]{rowIdProperty, typeProperty, packageNameProperty, componentProperty, labelProperty, iconUriProperty, intentUriTemplateProperty, isAppIntentProperty};

    @Override
    public String getEntityName() {
        return "SearchMoreTemplate";
    }

    @Override
    public String getDbName() {
        return "SearchMoreTemplate";
    }

    @Override
    public Class<SearchMoreTemplate> getEntityClass() {
        return SearchMoreTemplate.class;
    }

    @Override
    public int getEntityId() {
        return ENTITY_ID;
    }

    @Override
    public Property<SearchMoreTemplate>[] getAllProperties() {
        return allProperties;
    }

    @Override
    public Property<SearchMoreTemplate> getIdProperty() {
        return rowIdProperty;
    }

    @Override
    public IdGetter<SearchMoreTemplate> getIdGetter() {
        return idGetter;
    }

    @Override
    public CursorFactory<SearchMoreTemplate> getCursorFactory() {
        return objectFactory;
    }
}
