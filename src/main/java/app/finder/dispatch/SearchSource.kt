package app.finder.dispatch

/**
 * Where a result card of the search page comes from. reportName is the name the score server and
 * the analytics events use for the source.
 */
enum class SearchSource(val reportName: String) {
    APP("app"),
    CONTACT("contacts"),
    SMS("messages"),
    NOTE("note"),
    FILE("local_files"),
    GALLERY("gallery"),
    RECORDER("recorder"),
    SETTINGS("settings"),
    WIDGET("widget"),
    GAME_CENTER("game_center"),
    SPOTIFY("spotify"),
    YOUTUBE("youtube"),
    TIKTOK("tiktok"),
    BOOKING("booking"),
    LAZADA("lazada"),
    MI_MUSIC("mi_music"),
    MI_THEME("themes"),
    MI_VIDEO("mi_video"),
    MMS("mms"),
    OTHER("other")
}
