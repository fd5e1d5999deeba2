/*
 * Writes SearchAlias objects to an ObjectBox store. A first collect call with flags 1 sends four
 * nullable strings. A closing call with flags 2 and the row id sends the source and the optional
 * base score. The key the closing call returns is stored in rowId, the same field getId reads.
 */
package io.branch.search.sesame_lite.internal;

import app.search5.SearchAliasSchema;


import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Adapts entity SearchAlias for object-relational operations.
 */
public final class SearchAliasCursor extends Cursor<SearchAlias> {

    public static final CursorFactory<SearchAlias> FACTORY = SearchAliasSchema.objectFactory;

    public static final int ID_HASH_PROPERTY_ID;

    public static final int SOURCE_PROPERTY_ID;

    public static final int MATCH_DISPLAY_PROPERTY_ID;

    public static final int MATCH_NORMALIZED_PROPERTY_ID;

    public static final int DISPLAY_OVERRIDE_PROPERTY_ID;

    public static final int BASE_SCORE_PROPERTY_ID;

    // Property ids of the entity's columns.
    static {
        // put writes each value under these ids; SOURCE_PROPERTY_ID is passed on every put, while
        // the others depend on their value being non-null.
        ID_HASH_PROPERTY_ID = 2;
        SOURCE_PROPERTY_ID = 8;
        MATCH_DISPLAY_PROPERTY_ID = 9;
        MATCH_NORMALIZED_PROPERTY_ID = 7;
        DISPLAY_OVERRIDE_PROPERTY_ID = 10;
        BASE_SCORE_PROPERTY_ID = 11;
    }

    public SearchAliasCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, SearchAliasSchema.INSTANCE, boxStore);
    }

    @Override
    public final long getId(SearchAlias entity) {
        return entity.getRowId();
    }

    /**
     * Puts an object into its database.
     *
     * @return The row ID of the put object.
     */
    @Override
    public final long put(SearchAlias entity) {
        String idHash = entity.getIdHash();
        // Each null string gets id 0 so the collect call skips that slot.
        int __id = idHash != null ? ID_HASH_PROPERTY_ID : 0;
        String matchDisplay = entity.getMatchDisplay();
        int __id1 = matchDisplay != null ? MATCH_DISPLAY_PROPERTY_ID : 0;
        String matchNormalized = entity.getMatchNormalized();
        int __id2 = matchNormalized != null ? MATCH_NORMALIZED_PROPERTY_ID : 0;
        String displayOverride = entity.getDisplayOverride();
        int __id3 = displayOverride != null ? DISPLAY_OVERRIDE_PROPERTY_ID : 0;
        collect400000(cursor, 0, 1,
                __id, idHash, __id1, matchDisplay, __id2, matchNormalized, __id3, displayOverride);

        // baseScore is a boxed Integer and may be null, so it gets the same id-or-0 treatment as
        // the strings.
        Integer baseScore = entity.getBaseScore();
        int __id4 = baseScore != null ? BASE_SCORE_PROPERTY_ID : 0;
        // The score is unboxed only when __id4 is non-zero, that is, when baseScore is non-null,
        // so a null score is skipped rather than read. A null baseScore passes the pair 0, 0. The
        // source uses a fixed id and is always written.
        long __assignedLongKey = collect004000(cursor, entity.getRowId(),
                2, SOURCE_PROPERTY_ID, entity.getSource(), __id4, __id4 != 0 ? baseScore : 0, 0, 0, 0, 0);
        // The returned key is written back so rowId matches the stored row.
        entity.setRowId(__assignedLongKey);
        return __assignedLongKey;
    }
}
