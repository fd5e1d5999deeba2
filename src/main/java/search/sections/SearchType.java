package search.sections;

/**
 * Kinds of search section; AbstractSearchSection maps most of them to a report code.
 */
public enum SearchType {
    LOCAL_APP,
    // 在线应用
    ONLINE_APP,
    SETTINGS,
    LOCAL_FILE,
    LOCAL_FILE_SEARCHABLE,
    // 本地笔记
    LOCAL_NOTES,
    // 本地信息
    LOCAL_MMS,
    LOCAL_MMS_PROVIDER,
    // 本地联系人
    LOCAL_CONTACTS, // 联系人
    // 本地快捷方式
    LOCAL_SHORTCUTS,

    TOGGLES,
    CALENDAR,
    APP;

    /** The names that the global search's best-match report uses for the kinds above. */
    public static final SearchType EXTENDS = LOCAL_FILE;
    /** The local apps' section (EntityListSection) selects a list of entities. */
    public static final SearchType ENTITY_LIST = LOCAL_APP;
    public static final SearchType CONTACT = LOCAL_CONTACTS;
    public static final SearchType SETTING = SETTINGS;
    public static final SearchType NOTE = LOCAL_NOTES;
    public static final SearchType SHORTCUT = LOCAL_SHORTCUTS;
    public static final SearchType SMS = LOCAL_MMS;

}
