package io.branch.search.sesame_lite.internal

import androidx.annotation.RestrictTo

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.annotation.Transient
import io.objectbox.annotation.Uid

@RestrictTo
@Entity
internal data class SearchAlias(
    @Id var rowId: Long = 0,
    var idHash: String = "",
    var source: Long = -1,
    @Uid var matchDisplay: String = "",
    @Uid var matchNormalized: String = "",
    var displayOverride: String? = null,
    var baseScore: Int? = null
) {
    companion object {
        @Transient private const val SRC_REMOTE_ALT: Long = 1000
        @Transient private const val SRC_REMOTE_ALT_ORIG: Long = 1001
        @Transient private const val SRC_AUTO_GEN = 5000L
        @Transient private const val SRC_AUTO_GEN_ORIG = 5001L
        @Transient private const val SRC_REMOTE_OVERRIDE = 9000L

        @JvmStatic
        val srcAutoGen get() = SRC_AUTO_GEN

        /** The source of an imported entry's aliases (auto-generated), under the importer's name. */
        @JvmStatic
        fun a() = SRC_AUTO_GEN

        /** The aliases of [matchDisplay] for [idHash]; a contact's action [flags] are their base score. */
        @JvmStatic
        fun a(idHash: String, source: Long, matchDisplay: String, flags: Int? = null) =
            app.search5.AliasFactory.createAliases(idHash, source, matchDisplay, baseScore = flags)

        /** The source of an app's own (component) aliases: above the auto-generated shortcut ones. */
        @JvmStatic
        val score_base_high get() = SRC_AUTO_GEN + 1000

        /** The component import's names for [a]. */
        @JvmStatic
        fun defaultAliasType() = SRC_AUTO_GEN

        @JvmStatic
        fun createAliases(idHash: String, source: Long, title: String) =
            app.search5.AliasFactory.createAliases(idHash, source, title)
    }

    /**
     * Whether the source is one of the "original" kinds (source % 1000 == 1), or the display
     * override has the same length as [matchDisplay]
     */
    fun isRemoteAlternate(): Boolean {
        // The original kinds end in 1: 1001 % 1000 and 5001 % 1000 both give 1. The default source
        // -1 gives -1, so it never matches.
        return (source % 1000) == 1L || (
            displayOverride != null && displayOverride!!.length == matchDisplay.length
            )
    }

    /**
     * The display override, if present. Gets the [matchDisplay] otherwise
     */
    fun getEffectiveDisplay(): String =
        displayOverride.let {
            // An empty override is treated like null and falls back to matchDisplay.
            if (it. isNullOrEmpty()) {
                matchDisplay
            } else {
                it
            }
        }
}
