package news

/** News card settings: the TikTok channel's header image is off unless set. */
object NewsSettings {
    @JvmStatic
    var tiktokHeaderEnabled = false
}
