/*
 * Stores one contact's numbers, emails and WhatsApp number as an ObjectBox row keyed by a hashed
 * id.
 */
package io.branch.search.sesame_lite.internal

import androidx.annotation.RestrictTo

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.annotation.Unique

@RestrictTo
@Entity
internal data class ContactActions(
    @Id var rowId: Long = 0,
    @Unique var contactIdHash: String = "",
    var displayNumbers: Array<String>? = null,
    var normalizedNumbers: Array<String>? = null,
    var emailAddresses: Array<String>? = null,
    var whatsAppNumber: String? = null
)
