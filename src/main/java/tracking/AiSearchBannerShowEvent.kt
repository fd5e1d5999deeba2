package tracking

import app.cache.base.SearchTracerBase

/**
 * The zero page's AI search banner shown event, reported once per process.
 */
class AiSearchBannerShowEvent(name: String) : SearchTracerBase(name) {
    companion object {
        @JvmField
        var reported = false
    }
}
