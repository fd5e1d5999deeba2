/*
 * Statement that holds only an id and its RunInfo, with no behaviour of its own.
 */
package app.expression

data class Skipped(
    val id: String,
    val runInfo: RunInfo,
) : AbstractStatement() {
}
