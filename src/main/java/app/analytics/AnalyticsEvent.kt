package app.analytics

import app.cache.base.SearchTracerBase

/** A tracking event whose name is set after it is created; its parameters go in through putParam. */
class AnalyticsEvent : SearchTracerBase("") {
    var name: String
        get() = primary as String
        set(value) {
            primary = value
        }
}
