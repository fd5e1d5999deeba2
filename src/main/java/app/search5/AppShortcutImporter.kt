/*
 * Builds app-component shortcut entities and search aliases for one package's launcher activities
 * under one user profile, then merges them into the database. run() walks the supplied activity
 * list, skips activities it judges not launchable, decides whether each one is the package's
 * default launcher entry, and builds a ShortcutEntity with aliases for it. After each entity the
 * callback gets the growing lists. At the end everything goes to ShortcutMerger inside one store
 * transaction, and then the type timestamp is updated.
 */
package app.search5

import android.content.ComponentName
import android.content.Intent
import android.content.pm.LauncherActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Process
import android.os.UserHandle
import androidx.core.app.ActivityCompat
import io.branch.search.sesame_lite.internal.SearchAlias
import io.branch.search.sesame_lite.internal.ShortcutEntity

/**
 * Imports app component shortcuts
 */
internal class AppShortcutImporter constructor(
    private val importer: SsmlImporter,
    private val userHandle: UserHandle,
    private val components: List<Pair<LauncherActivityInfo, String>>,
    private val packageName: String,
    private val callback: (string: String, shortcutEntities: ArrayList<ShortcutEntity>, List<SearchAlias>) -> Unit
) {
    private val log = SearchLog.Tag.SsmlImporter

    suspend fun run() {
        // Start of the elapsed time reported in the final log line.
        val start = System.nanoTime()

        // One wall-clock time for the whole run: every recent lastCallTime and the ShortcutMerger
        // call get this same value.
        val now = System.currentTimeMillis()

        val pkg = packageName
        val shortcutEntities = arrayListOf<ShortcutEntity>()
        val aliasesList = arrayListOf<SearchAlias>()

        try {
            log.d("onPackageChanged: Pulling components for pkg=$pkg user=$userHandle: activities.size=${components.size}")


            // The profile's serial number is used as a string in the data and icon URIs and as a
            // number in each entity and in the merger.
            val serialNumber = importer.userManager.getSerialNumberForUser(userHandle)
            val userId = serialNumber.toString()

            // resolves the package's default launcher activity
            val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)

            val mySearchApp = com.bumptech.glide.c_2.defaultHomeComponent(importer.context)
            val pm = importer.packageManager

            // Counts the processed components since the last System.gc() call.
            var i = 0
            for (activity in components) {
                try {
                    val launcherActivity = activity.first
                    val flatComponent = activity.second
                    val compInfo = launcherActivity.componentName

                    val fromAct = compInfo.flattenToShortString()

                    // Below Android S the info comes from PackageManager, with meta-data and
                    // uninstalled packages included. From S on, the LauncherActivityInfo's own
                    // activityInfo is used. A failed lookup gives null, which the check below
                    // treats as launchable.
                    val activityInfo = if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) {
                        try {
                            pm.getActivityInfo(
                                compInfo, PackageManager.GET_META_DATA or PackageManager.MATCH_UNINSTALLED_PACKAGES
                            )
                        } catch (e: Throwable) {
                            // continue without activity info
                            log.w("Error when getting Activity info for $compInfo: ${e.javaClass.simpleName}: ${e.message}")
                            null
                        }
                    } else launcherActivity.activityInfo

                    // An info with a blank package or class name is rejected, and a null info
                    // passes. Otherwise the activity must be exported, it must be enabled (by its
                    // info, by LauncherApps, or in the disabled-until-used state), and its
                    // permission must be blank or granted to this app. For example, an exported
                    // activity in the disabled-until-used state with no permission passes.
                    val activityIsLaunchable = if (activityInfo != null &&
                        ((activityInfo.packageName == null || activityInfo.packageName.isBlank()) || (activityInfo.name == null || activityInfo.name.isBlank()))
                    ) false else activityInfo == null || activityInfo.exported && (
                            activityInfo.isEnabled || importer.launcherApps.isActivityEnabled(compInfo, launcherActivity.user) || importer.context.packageManager.getComponentEnabledSetting(
                                compInfo
                            ) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
                            ) && (
                            activityInfo.permission == null || activityInfo.permission.isBlank() || PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(
                                importer.context,
                                activityInfo.permission
                            )
                            )


                    if (!activityIsLaunchable) {
                        log.d {
                            "Activity is not launchable: ${activityInfo?.toString()}"
                        }
                        // Skipping here also skips the garbage-collection counter below, so only
                        // components that get past this point advance it.
                        continue
                    }

                    // The same intent is reused on every pass, and setting the package limits the
                    // MAIN/LAUNCHER query to this package.
                    intent.`package` = pkg

                    val resolveActivities = pm.queryIntentActivities(intent, 0)


                    // When the query finds nothing for a different profile, the launcher activity
                    // itself counts as the default, so it ends up with isDefaultToApp true. An
                    // empty result for the current user leads to the skip below instead.
                    val defaultAct = if (resolveActivities.isEmpty() && userHandle != Process.myUserHandle()) {
                        // it's not the current profile, we can't get a default act
                        // from that profile
                        fromAct
                    } else {

                        // For this package, a resolved SearchActivity is preferred over the first
                        // result.
                        val info = if (pkg == "com.google.android.googlequicksearchbox") {
                            val searchActivity = resolveActivities.firstOrNull {
                                it.activityInfo.name == "com.google.android.googlequicksearchbox.SearchActivity"
                            }
                            if (searchActivity != null) searchActivity
                            else resolveActivities.firstOrNull()
                        } else {
                            resolveActivities.firstOrNull()
                        }

                        val activityInfo = info?.activityInfo
                        val activityPackage = activityInfo?.packageName
                        val activityName = activityInfo?.name

                        if (activityInfo != null && !activityPackage.isNullOrEmpty() && !activityName.isNullOrEmpty()) {
                            // Uses the same short flattened form as fromAct, so the two strings
                            // can be compared directly.
                            ComponentName(activityInfo.packageName, activityInfo.name).flattenToShortString()
                        } else {

                            log.d { "ERROR: Unable to get activity for ${intent.toUri(Intent.URI_INTENT_SCHEME)}" }
                            log.d { "       LauncherAct: $fromAct" }
                            log.d { "       Resolve.pkg: $activityPackage" }
                            log.d { "       Resolve.act: $activityName" }
                            // No entity is created for this activity.
                            continue
                        }

                    }

                    var isDefaultToApp: Boolean
                    if (defaultAct != fromAct) {
                        log.d {
                            "Found non-default app component: $fromAct"
                        }
                    }

                    // With two launcher activities in a package, only the one the query resolves
                    // as default gets true.
                    isDefaultToApp = defaultAct == fromAct

                    // Only this app's own default component, or the home component found above, is
                    // stamped with the run time. All others get -1.
                    val lastCallTime = if ((compInfo.packageName == importer.context.packageName && isDefaultToApp) || compInfo == mySearchApp) {
                        now
                    } else -1L

                    val typeString = "app_component"

                    val data = Uri.Builder()
                        .scheme("disco")
                        .authority(pkg)
                        .appendPath(userId)
                        .appendEncodedPath(typeString).appendPath("${compInfo.packageName}-${compInfo.className}")
                        .build().toString()

                    // The launch intent targets the exact component and is stored as an
                    // intent-scheme URI string.
                    val intentOnCreation = Intent(Intent.ACTION_MAIN)
                        .addCategory(Intent.CATEGORY_LAUNCHER)
                        .setComponent(compInfo)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)

                    // The icon URI carries the component as authority and the user serial as
                    // fragment.
                    val icon = Uri.Builder()
                        .scheme("appIcon")
                        .authority(fromAct)
                        .fragment(userId)
                        .build()

                    val ent = ShortcutEntity(
                        0L,
                        data,
                        data.asciiHash(),
                        pkg,
                        typeString,
                        serialNumber,
                        packageName,
                        fromAct,
                        isDefaultToApp,
                        flatComponent,
                        icon.toString(),
                        intentOnCreation.toUri(Intent.URI_INTENT_SCHEME),// toUri works on this
                        lastCallTime
                    )
                    // Aliases are built from the entity's hash and display label with the high
                    // base score.
                    val aliases = AliasFactory.createAliases(
                        ent.idHash,
                        SearchAlias.score_base_high,
                        ent.displayLabel,
                    )

                    shortcutEntities.add(ent)

                    aliasesList.addAll(aliases)

                    // The callback receives the same accumulating lists every time, not copies, so
                    // earlier receivers see later additions.
                    callback(flatComponent, shortcutEntities, aliasesList)
                } catch (e: Throwable) {
                    log.e(e)
                }
                // collect garbage after every few components
                if (++i > 5) {
                    // The counter reaches 6 after six processed components. That triggers a
                    // collection and a reset, so the counter cycles through 1 to 6.
                    System.gc()
                    i = 0
                }
            }
            // forces garbage collection
            if (i > 0) {
                // Collects once more if components were processed since the last collection in the
                // loop.
                System.gc()
            }
            log.d {
                "Created ${shortcutEntities.size} new app shortcuts; db.count=${importer.dbLazy.value.shortcutBox.count()}"
            }


            // merges the collected shortcuts and aliases into the database in one transaction
            importer.dbLazy.value.store.runInTx {
                // Running the merger inside runInTx makes its database writes commit together.
                ShortcutMerger(
                    importer,
                    shortcutEntities,
                    aliasesList,
                    now,
                    packageName,
                    serialNumber
                ).execute()
            }

            // forces garbage collection
            System.gc()
            val end = System.nanoTime()
            log.d {
                "Finished merging ${shortcutEntities.size} component and ShortcutInfo shortcuts: db.count=${importer.dbLazy.value.shortcutBox.count()} (elapsed=${(end - start).duration()})"
            }

            // Reached only when nothing above threw.
            importer.updateTypeUpdatedTimestamp("app_component")
        } catch (e: Throwable) {
            // Errors are logged and swallowed, so run() returns normally without the merge or
            // timestamp update.
            log.e(e)
        }
    }
}
