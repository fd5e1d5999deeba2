/*
 * Writes ContactActions objects to an ObjectBox store in four collect calls. The first three each
 * carry one string array, and the last carries two nullable strings with the row id. Only the
 * first call passes flags 1, and only the last passes flags 2 and returns the key. put stores that
 * key in rowId, the field getId reads.
 */
package io.branch.search.sesame_lite.internal;


import app.search5.ContactActionsSchema;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Adapts entity ContactActions for object-relational operations.
 */
public final class ContactActionsCursor extends Cursor<ContactActions> {

    public static final CursorFactory<ContactActions> FACTORY = ContactActionsSchema.objectFactory;

    public static final int CONTACT_ID_HASH_PROPERTY_ID;

    public static final int DISPLAY_NUMBERS_PROPERTY_ID;

    public static final int NORMALIZED_NUMBERS_PROPERTY_ID;

    public static final int EMAIL_ADDRESSES_PROPERTY_ID;

    public static final int WHATSAPP_NUMBER_PROPERTY_ID;

    // Property ids of the entity's columns.
    static {
        // The ids are neither consecutive nor in declaration order (7, 3, 4, 5, 8). put refers to
        // each by name, so only each constant's value matters, not its place here.
        CONTACT_ID_HASH_PROPERTY_ID = 7;
        DISPLAY_NUMBERS_PROPERTY_ID = 3;
        NORMALIZED_NUMBERS_PROPERTY_ID = 4;
        EMAIL_ADDRESSES_PROPERTY_ID = 5;
        WHATSAPP_NUMBER_PROPERTY_ID = 8;
    }

    public ContactActionsCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, ContactActionsSchema.INSTANCE, boxStore);
    }

    @Override
    public final long getId(ContactActions entity) {
        return entity.getRowId();
    }

    /**
     * Puts an object into its database.
     *
     * @return The row ID of the put object.
     */
    @Override
    public final long put(ContactActions entity) {
        String[] displayNumbers = entity.getDisplayNumbers();
        // A null array gets id 0 and is skipped, while an empty but non-null array is still
        // written under its id.
        int __id1 = displayNumbers != null ? DISPLAY_NUMBERS_PROPERTY_ID : 0;
        // Flags 1 marks the first call of the put. The next two array calls pass 0 because they
        // neither start nor complete it.
        collectStringArray(cursor, 0, 1, __id1, displayNumbers);

        String[] normalizedNumbers = entity.getNormalizedNumbers();
        int __id2 = normalizedNumbers != null ? NORMALIZED_NUMBERS_PROPERTY_ID : 0;
        collectStringArray(cursor, 0, 0, __id2, normalizedNumbers);

        String[] emailAddresses = entity.getEmailAddresses();
        int __id3 = emailAddresses != null ? EMAIL_ADDRESSES_PROPERTY_ID : 0;
        collectStringArray(cursor, 0, 0, __id3, emailAddresses);

        String contactIdHash = entity.getContactIdHash();
        int __id4 = contactIdHash != null ? CONTACT_ID_HASH_PROPERTY_ID : 0;
        String whatsAppNumber = entity.getWhatsAppNumber();
        int __id5 = whatsAppNumber != null ? WHATSAPP_NUMBER_PROPERTY_ID : 0;
        // Closing call with flags 2 and the current row id. contactIdHash and whatsAppNumber use
        // two of the three string slots; the byte-array and all numeric slots have id 0, so no
        // number is written.
        long __assignedLongKey = collect313311(cursor, entity.getRowId(),
                2, __id4, contactIdHash, __id5, whatsAppNumber, 0, null, 0, null, 0, 0L, 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);

        // Storing the returned key keeps rowId and the stored row in step for getId and later
        // puts.
        entity.setRowId(__assignedLongKey);
        return __assignedLongKey;
    }
}
