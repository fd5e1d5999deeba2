/*
 * Statement type for intermediate progress: an id plus optional outputs, which default to null.
 */
package app.expression

@ConsistentCopyVisibility
public data class Progress internal constructor(
    public val id: String,
    public val outputs: Any? = null,
) : AbstractStatement()
