/*
 * Adapts the importer's buildShortcutEntities to a three-argument function. For kind 0 or 1, it
 * builds entities for the one package held in label, using the label text in p1. For any other
 * kind, it groups shortcut infos and launcher activity pairs by package. For each package that has
 * both a label in p1 and shortcuts, it builds entities. Either way, results go into the lists
 * passed as p2 and p3.
 */
package app.search5

import android.content.pm.LauncherActivityInfo
import android.content.pm.ShortcutInfo
import android.os.UserHandle
import io.branch.search.sesame_lite.internal.SearchAlias
import io.branch.search.sesame_lite.internal.ShortcutEntity

class PackageGroupingFunction(val owner: SsmlImporter, val label: Any?, val userHandle: UserHandle, val shortcuts: List<Any>, val kind: Int) : (Any?, Any?, Any?) -> Unit {
  /**
   * Here the home list goes into label and kind is 2, so invoke takes the grouping branch.
   */
  constructor(shortcuts: List<Any>, homes: List<Any>, owner: SsmlImporter, userHandle: UserHandle) : this(
    owner, homes, userHandle, shortcuts, kind = 2
  )

  @Suppress("UNCHECKED_CAST")
  override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
    when (kind) {
      0, 1 -> {
        // Here label holds the package name; the label text arrives as p1.
        owner.buildShortcutEntities(
          label as String,
          userHandle,
          p1 as String,
          shortcuts,
          p2 as MutableList<ShortcutEntity>,
          p3 as MutableList<SearchAlias>
        )
      }

      else -> {
        val packageLabels = p1 as Map<String, String>
        val newShortcuts = p2 as MutableList<ShortcutEntity>
        val newAliases = p3 as MutableList<SearchAlias>
        val packageGroups = shortcuts.groupBy {
          // Each shortcut must be a ShortcutInfo; anything else makes the cast throw.
          it as ShortcutInfo
          it.`package`
        }
        val pcGroups = (label as List<Pair<LauncherActivityInfo, *>>).groupBy {
          it.first.componentName.packageName
        }
        // Only packages with a launcher activity are visited, so shortcuts from packages without
        // one are skipped.
        for (packageName in pcGroups.keys) {
          // A package with no label in p1 or no shortcuts is skipped without building anything.
          val packageLabel = packageLabels[packageName] ?: continue
          val entities = packageGroups[packageName] ?: continue
          owner.buildShortcutEntities(
            packageName,
            userHandle,
            packageLabel,
            entities,
            newShortcuts,
            newAliases
          )
        }
      }
    }
  }
}
