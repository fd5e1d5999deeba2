/*
 * Stores one cached link result as an ObjectBox row: its label, score, optional icon and linking
 * JSON for a package.
 */
package io.branch.search.sesame_lite.internal

import androidx.annotation.RestrictTo

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

/**
 * The defaults on every field give Kotlin a no-argument constructor, and a rowId of 0 means the
 * row is unsaved.
 */
@RestrictTo
@Entity
internal data class CachedLink(
    @Id var rowId: Long = 0,
    var entityId: String = "",
    var type: String = "",
    var packageName: String = "",
    var displayLabel: String = "",
    var description: String? = null,
    var score: Double = 0.0,
    var iconUri: String? = null,
    var linkingJson: String? = null
)
