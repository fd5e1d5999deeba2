package app.expression

/**
 * Declares no members of its own beyond id and runInfo.
 */
data class Skipped(
    override val id: String,
    override val runInfo: RunInfo,
) : AbstractStatement() {
}
