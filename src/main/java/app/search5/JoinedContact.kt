/*
 * Holds one contact's identity, name and photo, with phone and email lists and optional name-type
 * and WhatsApp data that stay mutable so they can be filled in after construction.
 */
package app.search5

internal data class JoinedContact(
    val contactId: Long,
    val lookupKey: String,
    val displayName: String,
    val photoUri: String?,
    var nameTypeData: String? = null,
    val phones: ArrayList<PhoneNumber> = ArrayList(),
    val email: ArrayList<EmailAddress> = ArrayList(),
    var whatsAppNumber: String? = null
) {

    override fun toString(): String =
        "JoinedContact(contactId=$contactId, lookupKey=$lookupKey, displayName=$displayName, photoUri=$photoUri, nameTypeData=$nameTypeData, phones=$phones, email=$email, whatsAppNumber=$whatsAppNumber)"
}
