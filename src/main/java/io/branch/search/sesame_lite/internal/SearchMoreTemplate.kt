package io.branch.search.sesame_lite.internal

import androidx.annotation.RestrictTo

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

/**
 * Search More templates.
 */
@RestrictTo
@Entity
internal data class SearchMoreTemplate(
    @Id var rowId: Long = 0,
    var type: String = "",
    var packageName: String = "",
    var component: String? = null,
    var label: String = "",
    var iconUri: String = "",
    var intentUriTemplate: String = "",
    var isAppIntent: Boolean = false
)
