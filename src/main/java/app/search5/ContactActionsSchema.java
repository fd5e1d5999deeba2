/*
 * Describes to ObjectBox how a ContactActions row is stored: the entity id and names, six
 * properties in ordinal order with the property ids its cursor reads and writes, the key property,
 * the key reader and the cursor factory. The getters only return constants or the static fields
 * below.
 */
package app.search5;

import io.branch.search.sesame_lite.internal.ContactActions;
import io.branch.search.sesame_lite.internal.ContactActionsCursor;
import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * ObjectBox meta data of ContactActions: its properties, with the ids that ContactActionsCursor writes, and the
 * factory of its cursor.
 */
@SuppressWarnings("unchecked")
public final class ContactActionsSchema implements EntityInfo<ContactActions> {
    /**
     * getEntityId reports this number; it differs from the other schemas here (CachedAlias 7,
     * CachedLink 6, SearchAlias 4).
     */
    public static final int ENTITY_ID = 3;

    public static final CursorFactory<ContactActions> objectFactory = (tx, cursor, boxStore) -> new ContactActionsCursor(tx, cursor, boxStore);

    public static final IdGetter<ContactActions> idGetter = ContactActions::getRowId;

    /**
     * Must be initialized above the Property fields, which take it as their entity; below them
     * they would receive null.
     */
    public static final ContactActionsSchema INSTANCE = new ContactActionsSchema();

    public static final Property<ContactActions> rowIdProperty = new Property<>(INSTANCE, 0, 1, long.class, "rowId", true, "rowId");
    /**
     * Property ids here do not follow the ordinals: contactIdHash sits at ordinal 1 but has id 7,
     * and no property in this class uses id 2 or 6, so an id must never be derived from a
     * property's position.
     */
    public static final Property<ContactActions> contactIdHashProperty = new Property<>(INSTANCE, 1, 7, String.class, "contactIdHash");
    /**
     * This and the next two properties each hold a whole String array per row rather than a single
     * value.
     */
    public static final Property<ContactActions> displayNumbersProperty = new Property<>(INSTANCE, 2, 3, String[].class, "displayNumbers");
    public static final Property<ContactActions> normalizedNumbersProperty = new Property<>(INSTANCE, 3, 4, String[].class, "normalizedNumbers");
    public static final Property<ContactActions> emailAddressesProperty = new Property<>(INSTANCE, 4, 5, String[].class, "emailAddresses");
    public static final Property<ContactActions> whatsAppNumberProperty = new Property<>(INSTANCE, 5, 8, String.class, "whatsAppNumber");

    /**
     * Listed by ordinal, not by id, so whatsAppNumber with id 8 comes last at index 5.
     */
    public static final Property<ContactActions>[] allProperties = new Property[]{rowIdProperty, contactIdHashProperty, displayNumbersProperty, normalizedNumbersProperty, emailAddressesProperty, whatsAppNumberProperty};

    @Override
    public String getEntityName() {
        return "ContactActions";
    }

    @Override
    public String getDbName() {
        return "ContactActions";
    }

    @Override
    public Class<ContactActions> getEntityClass() {
        return ContactActions.class;
    }

    @Override
    public int getEntityId() {
        return ENTITY_ID;
    }

    @Override
    public Property<ContactActions>[] getAllProperties() {
        return allProperties;
    }

    @Override
    public Property<ContactActions> getIdProperty() {
        return rowIdProperty;
    }

    @Override
    public IdGetter<ContactActions> getIdGetter() {
        return idGetter;
    }

    @Override
    public CursorFactory<ContactActions> getCursorFactory() {
        return objectFactory;
    }
}
