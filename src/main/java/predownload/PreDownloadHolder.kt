package predownload

/**
 * The pre-download app the zero page's app row may show: enabled while one is offered, exposed
 * once its show was counted, showCount as stored under sp_predownload_show_count.
 */
object PreDownloadHolder {
    @JvmStatic
    val state = State()

    class State {
        var enabled = false
        var appName = ""
        var exposed = false
        var showCount = 0
    }
}
