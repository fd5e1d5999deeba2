/*
 * Statement type holding an id, a failure's cause and optional run information.
 */
package app.expression

@ConsistentCopyVisibility
public data class Error internal constructor(
    public val id: String,
    public val cause: Throwable,
    public val runInfo: RunInfo?,
) : AbstractStatement()
