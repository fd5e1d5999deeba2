package app.legacy

/** The analytics of one call a workflow action makes. */
typealias ApiCallAnalytics = ApiCallAnalyticsImpl
