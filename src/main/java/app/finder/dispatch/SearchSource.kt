package app.finder.dispatch

/**
 * Where a result card of the search page comes from. reportName is the name the score server and
 * the analytics events use for the source. Best-match reports code the first four and SETTINGS by
 * ordinal (CONTACT 7, FILE 4, NOTE 5, SMS 8, SETTINGS 3), so the order is kept.
 */
enum class SearchSource(val reportName: String) {
    CONTACT("contacts"),
    FILE("local_files"),
    NOTE("note"),
    SMS("messages"),
    GALLERY("gallery"),
    RECORDER("recorder"),
    APP("app"),
    MMS("mms"),
    WIDGET("widget"),
    GAME_CENTER("game_center"),
    SPOTIFY("spotify"),
    SETTINGS("settings"),
    YOUTUBE("youtube"),
    TIKTOK("tiktok"),
    BOOKING("booking"),
    LAZADA("lazada"),
    MI_MUSIC("mi_music"),
    MI_THEME("themes"),
    MI_VIDEO("mi_video"),
    OTHER("other");

    /** reportName, under the name the app card report reads. */
    val traceName: String
        get() = reportName

    /** reportName, under the name the in-app search's card report reads. */
    val kind: String
        get() = reportName
}
