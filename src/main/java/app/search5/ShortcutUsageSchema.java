/*
 * Describes the ShortcutUsage entity to ObjectBox: entity id 2, names, seven properties, rowId as
 * the id read by idGetter, and objectFactory building a ShortcutUsageCursor. Two of the properties
 * are stored as bytes and read back as long arrays through ShortcutUsage.TimesConverter.
 */
package app.search5;

import io.branch.search.sesame_lite.internal.ShortcutUsage;
import io.branch.search.sesame_lite.internal.ShortcutUsageCursor;
import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * ObjectBox meta data of ShortcutUsage: its properties, with the ids that ShortcutUsageCursor writes, and the
 * factory of its cursor.
 */
@SuppressWarnings("unchecked")
public final class ShortcutUsageSchema implements EntityInfo<ShortcutUsage> {
    public static final int ENTITY_ID = 2;

    public static final CursorFactory<ShortcutUsage> objectFactory = (tx, cursor, boxStore) -> new ShortcutUsageCursor(tx, cursor, boxStore);

    public static final IdGetter<ShortcutUsage> idGetter = ShortcutUsage::getRowId;

    /**
     * Created before the properties below, which pass INSTANCE to their constructors; declared
     * after them, they would receive null.
     */
    public static final ShortcutUsageSchema INSTANCE = new ShortcutUsageSchema();

    /**
     * Ordinal 0, model id 1, flagged as the id that getIdProperty returns.
     */
    public static final Property<ShortcutUsage> rowIdProperty = new Property<>(INSTANCE, 0, 1, long.class, "rowId", true, "rowId");
    public static final Property<ShortcutUsage> idHashProperty = new Property<>(INSTANCE, 1, 2, String.class, "idHash");
    /**
     * Ordinal 2 but model id 11, the highest here; ids need not follow ordinals.
     */
    public static final Property<ShortcutUsage> viewedCountProperty = new Property<>(INSTANCE, 2, 11, long.class, "viewedCount");
    public static final Property<ShortcutUsage> maxUsageTimeProperty = new Property<>(INSTANCE, 3, 5, long.class, "maxUsageTime");
    public static final Property<ShortcutUsage> maxSearchTimeProperty = new Property<>(INSTANCE, 4, 6, long.class, "maxSearchTime");
    /**
     * Stored as byte[], held on the entity as long[]: the converter class turns the array of times
     * into bytes on write and back on read, and the false flag keeps it from being the id.
     */
    public static final Property<ShortcutUsage> usageStatsTimesProperty = new Property<>(INSTANCE, 5, 9, byte[].class, "usageStatsTimes", false, "usageStatsTimes", ShortcutUsage.TimesConverter.class, long[].class);
    /**
     * Same converter and layout for the second list of times, at ordinal 6 and model id 10.
     */
    public static final Property<ShortcutUsage> searchOpenTimesProperty = new Property<>(INSTANCE, 6, 10, byte[].class, "searchOpenTimes", false, "searchOpenTimes", ShortcutUsage.TimesConverter.class, long[].class);

    /**
     * Seven entries in ordinal order, declared after the properties so none of them is null.
     */
    public static final Property<ShortcutUsage>[] allProperties = new Property[]{rowIdProperty, idHashProperty, viewedCountProperty, maxUsageTimeProperty, maxSearchTimeProperty, usageStatsTimesProperty, searchOpenTimesProperty};

    @Override
    public String getEntityName() {
        return "ShortcutUsage";
    }

    @Override
    public String getDbName() {
        return "ShortcutUsage";
    }

    @Override
    public Class<ShortcutUsage> getEntityClass() {
        return ShortcutUsage.class;
    }

    @Override
    public int getEntityId() {
        return ENTITY_ID;
    }

    @Override
    public Property<ShortcutUsage>[] getAllProperties() {
        return allProperties;
    }

    @Override
    public Property<ShortcutUsage> getIdProperty() {
        return rowIdProperty;
    }

    @Override
    public IdGetter<ShortcutUsage> getIdGetter() {
        return idGetter;
    }

    @Override
    public CursorFactory<ShortcutUsage> getCursorFactory() {
        return objectFactory;
    }
}
