/*
 * Holds one email address and whether it is the default one.
 */
package app.search5

data class EmailAddress(val isDefault: Boolean, val address: String) {

    override fun toString(): String =
        "EmailAddr(isDefault=$isDefault, address=$address)"

}
