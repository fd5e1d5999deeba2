/*
 * Immutable pairing of a required name with an optional tag, exposed as Java fields.
 */
package app.dispatch5

class NameTag(
    @JvmField
    val name: String,
    @JvmField
    val tag: String?
)
