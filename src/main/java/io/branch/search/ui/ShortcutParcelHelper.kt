package io.branch.search.ui

import android.os.Parcel
import android.os.UserHandle
import io.branch.search.internal.util.BranchScopes
import io.branch.search.ui.Image.Shortcut
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal object ShortcutParcelHelper {

    fun createShortcut(
        packageId: String,
        user: UserHandle,
        shortcutId: String,
        scope: CoroutineScope,
        ioDispatcher: CoroutineDispatcher
    ): Shortcut {
        // Scope and dispatcher lead the constructor arguments, ahead of package id, user and
        // shortcut id.
        val result = Shortcut(
            scope, ioDispatcher, packageId, user, shortcutId
        )
        return result
    }

    /**
     * Creates an [Image.Shortcut] with the default scope and IO dispatcher.
     */
    fun createDefaultShortcut(packageId: String, user: UserHandle, shortcutId: String): Shortcut {
        val scope = BranchScopes.appScope
        val ioDispatcher = Dispatchers.IO

        return createShortcut(packageId, user, shortcutId, scope, ioDispatcher)
    }

    /** The default image of the shortcut [id] of [packageName] for [user], made by [parceler]. */
    fun createDefaultShortcut(parceler: ShortcutParcelHelper, packageName: String, user: UserHandle, id: String): Shortcut =
        parceler.createDefaultShortcut(packageName, user, id)

    /**
     * Writes an [Image.Shortcut] to a parcel.
     */
    fun writeShortcut(shortcut: Shortcut, parcel: Parcel, flags: Int) {
        // Write order must mirror readShortcut: package id, user, then shortcut id.
        parcel.writeString(shortcut.packageId)
        parcel.writeParcelable(shortcut.user, flags)
        parcel.writeString(shortcut.shortcutId)
    }

    /**
     * Creates an [Image.Shortcut] from a parcel.
     */
    fun readShortcut(parcel: Parcel): Shortcut {
        // The scope and dispatcher are not parceled, so a read shortcut always gets the app scope
        // and IO dispatcher.
        return createDefaultShortcut(
            packageId = parcel.readString()!!,
            user = parcel.readParcelable(UserHandle::class.java.classLoader)!!,
            shortcutId = parcel.readString()!!
        )
    }
}
