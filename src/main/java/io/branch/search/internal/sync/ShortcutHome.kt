/*
 * Wraps a launcher ShortcutInfo, exposing its id and package.
 */
package io.branch.search.internal.sync

import android.content.pm.ShortcutInfo

/**
 * Wrapper around a [ShortcutInfo], the shortcut counterpart of [AppHome].
 */
internal class ShortcutHome(val info: ShortcutInfo) {
    val id: String get() = info.id

    val packageName: String get() = info.`package`

    /**
     * Equality and hashing both defer to the wrapped info, so wrappers of equal infos act as one
     * key in sets and maps.
     */
    override fun equals(other: Any?): Boolean = other is ShortcutHome && info == other.info

    override fun hashCode(): Int = info.hashCode()

    override fun toString(): String = "ShortcutHome(info=$info)"
}
