package source

/**
 * The result sources a search hint can name in its type (the server's names). GALLERY, RECORDER,
 * YOUTUBE, TIKTOK and LAZADA (ordinals 6, 8, 14, 15, 16) are other apps' searchable sources.
 */
enum class SearchFrom {
    APPLICATION,
    CONTACT,
    SETTING,
    FILE,
    NOTE,
    SMS,
    GALLERY,
    CONTROL_CENTER,
    RECORDER,
    MMS,
    WIDGET,
    BOOKING,
    SPOTIFY,
    GAME_CENTER,
    YOUTUBE,
    TIKTOK,
    LAZADA
}
