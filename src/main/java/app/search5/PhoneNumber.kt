/*
 * Pairs a phone number's mutable display text and default flag with its fixed normalized form.
 */
package app.search5

internal data class PhoneNumber(
    var isDefault: Boolean,
    var display: String,
    val normalized: String
) {

    override fun toString(): String =
        "PhoneNumber(isDefault=$isDefault, display=$display, normalized=$normalized)"
}
