/*
 * Rebuilds an Image.Shortcut from a Parcel through ShortcutParcelHelper.readShortcut, which also
 * supplies the default scope and IO dispatcher.
 */
package io.branch.search.ui

import android.os.Parcel
import android.os.Parcelable
import io.branch.search.ui.Image.Shortcut

/**
 * Creates an [Image.Shortcut] from a [Parcel] object.
 */
public class ShortcutImageCreator : Parcelable.Creator<Shortcut> {
    override fun newArray(size: Int) = arrayOfNulls<Shortcut>(size)
    override fun createFromParcel(parcel: Parcel) = ShortcutParcelHelper.readShortcut(parcel)
}
