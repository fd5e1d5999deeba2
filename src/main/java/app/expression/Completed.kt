/*
 * Statement type holding an id, a step's results and its run information.
 */
package app.expression

@ConsistentCopyVisibility
public data class Completed internal constructor(
    public val id: String,
    public val results: Any?,
    public val runInfo: RunInfo,
) : AbstractStatement()
