package report

/** The zero page's ad reports: the positions whose placement id was reported (each once per run). */
object ReportedPositions {
    @JvmField
    val positions = HashSet<Int>()
}
