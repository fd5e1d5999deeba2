/*
 * Turns one package's ShortcutInfo list into shortcut entities and merges them into the database
 * for a user. run() sorts the shortcuts by rank, drops disabled ones, and for each builds a disco
 * URI, a deep-shortcut launch intent and an opaque icon URI. Only the item at sorted index 0 is
 * marked exemplar, so if that one is disabled no entity gets the mark. The entities then go to
 * ShortcutMerger2 in one runInTx call together with the constructor's package name and serial
 * number.
 */
package app.search5

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.net.Uri
import android.os.UserHandle
import app.search3.ShortcutTypes
import io.branch.search.sesame_lite.internal.ShortcutEntity

internal class PinnedShortcutImporter(
    private val shortcutContext: SsmlImporter,
    private val userHandle: UserHandle,
    private val shortcuts: List<ShortcutInfo>,
    private val packageName: String
) {
    fun run() {
        // Serial of the importer's user; each entity instead uses the serial of the shortcut's own
        // userHandle.
        val userId = shortcutContext.userManager.getSerialNumberForUser(userHandle)
        val sorted = shortcuts.toMutableList()

        if (sorted.size > 1) {
            // Stable ascending sort by rank, e.g. ranks 2, 0, 1 become 0, 1, 2.
            sorted.sortWith { objA, objB ->
                val rankA = objA.rank
                val rankB = objB.rank
                rankA.compareTo(rankB)
            }
        }

        val imported = sorted.mapIndexedNotNull { index, shortcut ->
            if (!shortcut.isEnabled) {
                return@mapIndexedNotNull null
            } else {
                // The index counts disabled shortcuts too.
                val isExemplar = index == 0
                // Shadows the constructor's packageName; entity fields use the shortcut's own
                // package.
                val packageName = shortcut.`package`
                // Requires at least one label; if both are null, !! throws and run() ends before
                // writing anything.
                val label = shortcut.shortLabel ?: shortcut.longLabel!!
                val shortcutUserId = shortcutContext.userManager.getSerialNumberForUser(shortcut.userHandle)
                val shortcutUserIdString = shortcutUserId.toString()
                val component = shortcut.activity!!.flattenToShortString()
                // appendPath encodes the slash, e.g. component "pkg/.Act" and id "s1" become the
                // segments pkg%2F.Act and s1.
                val uri = Uri.Builder().scheme("disco")
                    .authority(packageName)
                    .appendPath(shortcutUserIdString)
                    .appendEncodedPath(ShortcutTypes.appComponent)
                    .appendPath(component)
                    .appendPath(shortcut.id)
                    .build()
                    .toString()
                // The shortcut id travels as an extra; setFlags replaces any flags rather than
                // adding to them.
                val intent = Intent(Intent.ACTION_MAIN)
                    .addCategory("com.android.launcher3.DEEP_SHORTCUT")
                    .setComponent(shortcut.activity)
                    .setPackage(shortcut.`package`)
                    .setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED.or(Intent.FLAG_ACTIVITY_NEW_TASK))
                    .putExtra("shortcut_id", shortcut.id)
                // Opaque form, e.g. deepShortcutIcon:pkg/s1#0 for id "s1" and serial 0.
                val iconUri = Uri.Builder().scheme("deepShortcutIcon")
                    .encodedOpaquePart(ComponentName(packageName, shortcut.id).flattenToShortString())
                    .encodedFragment("$shortcutUserIdString")
                    .build()
                    .toString()
                ShortcutEntity(
                    0L,
                    uri,
                    uri.asciiHash(),
                    packageName,
                    ShortcutTypes.appComponent,
                    shortcutUserId,
                    packageName,
                    component,
                    isExemplar,
                    label.toString(),
                    iconUri,
                    intent.toUri(Intent.URI_INTENT_SCHEME),
                    typeData1 = shortcut.id,
                    typeData2 = shortcut.isPinned.toString(),
                    typeData3 = shortcut.isDynamic.toString(),
                    typeData4 = shortcut.rank.toString()
                )
            }
        }
        // A fresh ArrayList copy of the mapped entities is passed on.
        shortcutContext.dbLazy.value.store.runInTx(
            ShortcutMerger2(
                importer = shortcutContext,
                components = ArrayList(imported),
                packageName = packageName,
                userHandle = userHandle,
                serialNumber = userId
            )
        )
    }
}
