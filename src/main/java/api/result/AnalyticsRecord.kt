package api.result

/** One analytics record a workflow action hands to its search service. */
interface AnalyticsRecord
