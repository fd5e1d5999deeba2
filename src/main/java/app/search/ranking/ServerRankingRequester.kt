package app.search.ranking

import app.cache.base.SearchTracerBase

/** Reports result-page card clicks for the server's ranking. */
object ServerRankingRequester {
    /**
     * A widget card click: its scene (widget id), title, package, an extra value, the item's offset
     * in its card and the card's 1-based position. defaults is the caller's unused-argument mask.
     */
    @JvmStatic
    fun reportWidgetClick(scene: String, title: String, packageName: String?, extra: String, cardOffset: Int, cardPosition: Int, defaults: Int) {
        val event = object : SearchTracerBase("widget_click") {}
        event.put("scene", scene)
        event.put("title", title)
        event.put("package_name", packageName ?: "")
        event.put("extra", extra)
        event.put("card_offset", cardOffset.toString())
        event.put("card_position", cardPosition.toString())
        event.report()
    }
}
