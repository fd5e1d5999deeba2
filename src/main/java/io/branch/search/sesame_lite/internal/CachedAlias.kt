/*
 * Stores one alias as an ObjectBox row, matching text to a package or component.
 */
package io.branch.search.sesame_lite.internal

import androidx.annotation.RestrictTo

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

/**
 * A rowId of 0 marks a new row, and ObjectBox assigns the id on put.
 */
@RestrictTo
@Entity
internal data class CachedAlias(
    @Id var rowId: Long = 0,
    var packageName: String = "",
    var component: String? = null,
    var matchAlias: String = "",
    var displayOverride: String? = null,
    var sourcePriority: Long = -1
)
