package report

/** The zero page's ad report state, read when a preloaded ad binds. */
object ReportState {
    @JvmField
    var state = 0
}
