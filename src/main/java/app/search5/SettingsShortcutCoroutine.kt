/*
 * Runs one of three one-shot import jobs through a shared SsmlImporter, chosen by the variant
 * passed at construction: it builds fixed search-more templates, imports Settings navigation
 * shortcuts, or refreshes contact action icons. Each job reads what it needs from the importer
 * (context, package manager, flags, link store, database), writes its results inside ObjectBox
 * store transactions, and logs only when the configured level is high enough. The shortcut job
 * filters a fixed list by device features and intent resolution, turns the survivors into entities
 * and aliases, and then runs a cleanup transaction before a merge transaction. Every job catches
 * any Throwable and logs it, so start() never throws.
 */
package app.search5

import io.objectbox.query.QueryBuilder

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import app.search.SsmlImportTask
import app.search3.ShortcutTypes
import app.tasks2.SwitchTask
import io.branch.search.sesame_lite.internal.SearchAlias
import io.branch.search.sesame_lite.internal.SearchMoreTemplate
import io.branch.search.sesame_lite.internal.ShortcutEntity
import io.objectbox.kotlin.query

/**
 * The variant fixes which job start() runs for the life of the instance; the secondary constructor
 * defaults it to 2, the contact-icon job.
 */
internal class SettingsShortcutCoroutine(
    private val importer: SsmlImporter,
    private val variant: Int,
) {
    /** The contacts pull's step: the contact action icons (variant 2). */
    constructor(importer: SsmlImporter) : this(importer, 2)


    /**
     * Any variant other than 0 or 1 falls through to the contact-icon job, including negative
     * numbers and 2. For example, variant 5 still updates the contact icons.
     */
    suspend fun start() = when (variant) {
        0 -> buildSearchMoreTemplates()
        1 -> importSettingsShortcuts()
        else -> updateContactActionIcons()
    }

    /**
     * Builds the Settings shortcut rows in memory first and writes nothing until the whole list
     * has been filtered. Then it commits a cleanup transaction and a merge transaction, in that
     * order. An exception anywhere, including a missing Settings package, jumps to the outer
     * catch, and the transactions after that point are skipped.
     */
    private suspend fun importSettingsShortcuts() {
        try {
            val startNanos = System.nanoTime()
            // The garbage-collection hint is on unless the preference is explicitly stored as
            // false.
            val invokeGc = importer.flagsLazy.value.prefs.getBoolean("invoke_garbage_collector", true)
            val pm = importer.packageManager
            // Items are added in declaration order and processed in that order, so entities and
            // aliases reach the merge in the same sequence. This list holds 29 candidates before
            // filtering.
            val navItems = mutableListOf<StaticNavItem>()
            // Items without featureCheck rely only on the intent-resolution test in the loop
            // below.
            StaticNavItem(
                nameTag = "settingsAccessibility",
                labelRes = R.string.settings_label_accessibility,
                iconRes = R.drawable.ic_shortcut_access,
                intentUri = "intent:#Intent;action=android.settings.ACCESSIBILITY_SETTINGS;end",
            ).also { navItems += it }
            StaticNavItem(
                nameTag = "settingsAirplaneMode",
                labelRes = R.string.settings_label_airplane_mode,
                iconRes = R.drawable.ic_shortcut_airplane,
                intentUri = "intent:#Intent;action=android.settings.AIRPLANE_MODE_SETTINGS;end",
            ).also { navItems += it }
            StaticNavItem(
                nameTag = "settingsAllApps",
                labelRes = R.string.settings_label_all_apps,
                iconRes = R.drawable.ic_shortcut_allapps,
                intentUri = "intent:#Intent;action=android.settings.MANAGE_ALL_APPLICATIONS_SETTINGS;end",
            ).also { navItems += it }
            StaticNavItem(
                nameTag = "settingsBatteryPower",
                labelRes = R.string.settings_label_battery_power,
                iconRes = R.drawable.ic_shortcut_battery_power,
                intentUri = "intent:#Intent;action=android.intent.action.POWER_USAGE_SUMMARY;end",
            ).also { navItems += it }
            StaticNavItem(
                nameTag = "settingsBatterySaver",
                labelRes = R.string.settings_label_battery_saver,
                iconRes = R.drawable.ic_shortcut_battery_saver,
                intentUri = "intent:#Intent;action=android.settings.BATTERY_SAVER_SETTINGS;end",
            ).also { navItems += it }
            // The device needs only one of the listed features. A device that reports only
            // FEATURE_BLUETOOTH_LE still gets this shortcut.
            StaticNavItem(
                nameTag = "settingsBluetooth",
                labelRes = R.string.settings_label_bluetooth,
                iconRes = R.drawable.ic_shortcut_bluetooth,
                intentUri = "intent:#Intent;action=android.settings.BLUETOOTH_SETTINGS;end",
                featureCheck = arrayOf(
                    PackageManager.FEATURE_BLUETOOTH,
                    PackageManager.FEATURE_BLUETOOTH_LE,
                ),
            ).also { navItems += it }
            StaticNavItem(
                nameTag = "settingsCast",
                labelRes = R.string.settings_label_cast,
                iconRes = R.drawable.ic_shortcut_cast,
                intentUri = "intent:#Intent;action=android.settings.CAST_SETTINGS;end",
            ).also { navItems += it }
            StaticNavItem(
                nameTag = "settingsDateAndTime",
                labelRes = R.string.settings_label_date_and_time,
                iconRes = R.drawable.ic_shortcut_date_time,
                intentUri = "intent:#Intent;action=android.settings.DATE_SETTINGS;end",
            ).also { navItems += it }
            StaticNavItem(
                nameTag = "settingsDeviceInfo",
                labelRes = R.string.settings_label_device_info,
                iconRes = R.drawable.ic_shortcut_device_info,
                intentUri = "intent:#Intent;action=android.settings.DEVICE_INFO_SETTINGS;end",
            ).also { navItems += it }
            StaticNavItem(
                nameTag = "settingsDisplay",
                labelRes = R.string.settings_label_display,
                iconRes = R.drawable.ic_shortcut_display,
                intentUri = "intent:#Intent;action=android.settings.DISPLAY_SETTINGS;end",
            ).also { navItems += it }
            // Gated on input-method support. On a device without it, the item is dropped before
            // its intent is parsed.
            StaticNavItem(
                nameTag = "settingsInputMethod",
                labelRes = R.string.settings_label_input_method,
                iconRes = R.drawable.ic_shortcut_language,
                intentUri = "intent:#Intent;action=android.settings.INPUT_METHOD_SETTINGS;end",
                featureCheck = arrayOf(
                    PackageManager.FEATURE_INPUT_METHODS,
                ),
            ).also { navItems += it }
            StaticNavItem(
                nameTag = "settingsInternalStorage",
                labelRes = R.string.settings_label_internal_storage,
                iconRes = R.drawable.ic_shortcut_storage,
                intentUri = "intent:#Intent;action=android.settings.INTERNAL_STORAGE_SETTINGS;end",
            ).also { navItems += it }
            StaticNavItem(
                nameTag = "settingsLocale",
                labelRes = R.string.settings_label_locale,
                iconRes = R.drawable.ic_shortcut_locale,
                intentUri = "intent:#Intent;action=android.settings.LOCALE_SETTINGS;end",
            ).also { navItems += it }
            StaticNavItem(
                nameTag = "settingsMemoryCard",
                labelRes = R.string.settings_label_memory_card,
                iconRes = R.drawable.ic_shortcut_memory_card,
                intentUri = "intent:#Intent;action=android.settings.MEMORY_CARD_SETTINGS;end",
            ).also { navItems += it }
            // Telephony, Wi-Fi or Ethernet each qualifies on its own. A Wi-Fi-only tablet passes,
            // and a device with none of the three is skipped.
            StaticNavItem(
                nameTag = "settingsNetworkAndInternet",
                labelRes = R.string.settings_label_network_and_internet,
                iconRes = R.drawable.ic_shortcut_network,
                intentUri = "intent:#Intent;action=android.settings.WIRELESS_SETTINGS;end",
                featureCheck = arrayOf(
                    PackageManager.FEATURE_TELEPHONY,
                    PackageManager.FEATURE_WIFI,
                    PackageManager.FEATURE_ETHERNET,
                ),
            ).also { navItems += it }
            // Both NFC entries use the same gate, so a device without NFC loses both shortcuts
            // together.
            StaticNavItem(
                nameTag = "settingsNfc",
                labelRes = R.string.settings_label_nfc,
                iconRes = R.drawable.ic_shortcut_nfc,
                intentUri = "intent:#Intent;action=android.settings.NFC_SETTINGS;end",
                featureCheck = arrayOf(
                    PackageManager.FEATURE_NFC,
                ),
            ).also { navItems += it }
            StaticNavItem(
                nameTag = "settingsNfcPayment",
                labelRes = R.string.settings_label_nfc_payment,
                iconRes = R.drawable.ic_shortcut_nfc_payment,
                intentUri = "intent:#Intent;action=android.settings.NFC_PAYMENT_SETTINGS;end",
                featureCheck = arrayOf(
                    PackageManager.FEATURE_NFC,
                ),
            ).also { navItems += it }
            StaticNavItem(
                nameTag = "settingsNotifications",
                labelRes = R.string.settings_label_notifications,
                iconRes = R.drawable.ic_shortcut_notifications,
                intentUri = "intent:#Intent;action=android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS;end",
            ).also { navItems += it }
            StaticNavItem(
                nameTag = "settingsOverlayPermission",
                labelRes = R.string.settings_label_overlay_permission,
                iconRes = R.drawable.ic_shortcut_overlay,
                intentUri = "intent:#Intent;action=android.settings.action.MANAGE_OVERLAY_PERMISSION;end",
            ).also { navItems += it }
            StaticNavItem(
                nameTag = "settingsPrivacy",
                labelRes = R.string.settings_label_privacy,
                iconRes = R.drawable.ic_shortcut_privacy,
                intentUri = "intent:#Intent;action=android.settings.PRIVACY_SETTINGS;end",
            ).also { navItems += it }
            StaticNavItem(
                nameTag = "settingsSecurity",
                labelRes = R.string.settings_label_security,
                iconRes = R.drawable.ic_shortcut_security,
                intentUri = "intent:#Intent;action=android.settings.SECURITY_SETTINGS;end",
            ).also { navItems += it }
            StaticNavItem(
                nameTag = "settingsSound",
                labelRes = R.string.settings_label_sound,
                iconRes = R.drawable.ic_shortcut_sound,
                intentUri = "intent:#Intent;action=android.settings.SOUND_SETTINGS;end",
            ).also { navItems += it }
            // Unlike the others, this entry names an explicit component instead of an action. It
            // resolves only if the Settings package on the device contains that activity;
            // otherwise the loop skips it.
            StaticNavItem(
                nameTag = "settingsTetheringAndHotspot",
                labelRes = R.string.settings_label_tethering_and_hotspot,
                iconRes = R.drawable.ic_shortcut_tethering,
                intentUri = "intent:#Intent;component=com.android.settings/.TetherSettings;end",
                featureCheck = arrayOf(
                    PackageManager.FEATURE_WIFI,
                ),
            ).also { navItems += it }
            // Adding with += directly has the same effect as the also { navItems += it } form used
            // above.
            navItems += StaticNavItem(
                nameTag = "settingsUsageAccess",
                labelRes = R.string.settings_label_usage_access,
                iconRes = R.drawable.ic_shortcut_usage_access,
                intentUri = "intent:#Intent;action=android.settings.USAGE_ACCESS_SETTINGS;end",
            )
            StaticNavItem(
                nameTag = "settingsWiFi",
                labelRes = R.string.settings_label_wifi,
                iconRes = R.drawable.ic_shortcut_wifi,
                intentUri = "intent:#Intent;action=android.settings.WIFI_SETTINGS;end",
                featureCheck = arrayOf(
                    PackageManager.FEATURE_WIFI,
                ),
            ).also { navItems += it }
            navItems += StaticNavItem(
                nameTag = "settingsDefaultApps",
                labelRes = R.string.settings_label_default_apps,
                iconRes = R.drawable.ic_shortcut_default_apps,
                intentUri = "intent:#Intent;action=android.settings.MANAGE_DEFAULT_APPS_SETTINGS;end",
            )
            // Shares the same any-of gate as the network entry: telephony, Wi-Fi or Ethernet.
            StaticNavItem(
                nameTag = "settingsVpn",
                labelRes = R.string.settings_label_vpn,
                iconRes = R.drawable.ic_shortcut_vpn,
                intentUri = "intent:#Intent;action=android.settings.VPN_SETTINGS;end",
                featureCheck = arrayOf(
                    PackageManager.FEATURE_TELEPHONY,
                    PackageManager.FEATURE_WIFI,
                    PackageManager.FEATURE_ETHERNET,
                ),
            ).also { navItems += it }
            navItems += StaticNavItem(
                nameTag = "settingsNightDisplay",
                labelRes = R.string.settings_label_night_display,
                iconRes = R.drawable.ic_shortcut_night_vision,
                intentUri = "intent:#Intent;action=android.settings.NIGHT_DISPLAY_SETTINGS;end",
            )
            navItems += StaticNavItem(
                nameTag = "settingsDataUsage",
                labelRes = R.string.settings_label_data_usage,
                iconRes = R.drawable.ic_shortcut_data_usage,
                intentUri = "intent:#Intent;action=android.settings.DATA_USAGE_SETTINGS;end",
            )
            // Lookup package for Settings
            val linkStore: DefaultPackages = importer.linkStore
            // One package name serves as the URI authority of every shortcut id, as the entity
            // packageName and groupId, and as the key of the label lookup below.
            val settingsPackageName = linkStore.defaultSettingsPackage
            // Logging is gated by the ordinal of the configured level. This file uses at least 3
            // for debug output, 2 for warnings and 1 for errors.
            if (SearchConfigHolder.config.level.ordinal >= 3) {
                SearchConfigHolder.config.writer.debug(
                    TAG,
                    "Using Settings package $settingsPackageName for ${navItems.size} Settings shortcuts",
                )
            }
            // Looks for an app-component shortcut already stored for the Settings package and
            // takes the first display label returned. The use block closes the query even if
            // findStrings throws.
            val configuredLabel = importer.dbLazy.value.shortcutBox.query {
                equal(ShortcutEntitySchema.packageNameProperty, settingsPackageName, QueryBuilder.StringOrder.CASE_SENSITIVE)
                equal(ShortcutEntitySchema.typeProperty, ShortcutTypes.appComponent, QueryBuilder.StringOrder.CASE_SENSITIVE)
            }.use { it.property(ShortcutEntitySchema.displayLabelProperty).findStrings() }.firstOrNull()
            // If no stored label exists, the label comes from the package manager.
            // getApplicationInfo throws when the package is not installed, and that aborts the
            // whole job through the outer catch before any transaction runs.
            val settingsLabel: CharSequence = configuredLabel
                ?: pm.getApplicationInfo(settingsPackageName, 0).loadLabel(pm)
            // These two lists collect results across all items and are written to the database
            // only after the loop ends.
            val entityList = ArrayList<ShortcutEntity>()
            val aliasList = ArrayList<SearchAlias>()
            // Create Settings shortcuts
            val userHandle = android.os.Process.myUserHandle()
            val userManager = importer.userManager
            // The shortcut ids and userSerial use the serial number for the current user. It is
            // rendered as a base-10 string for the URI path.
            val userHandleId = userManager.getSerialNumberForUser(userHandle)
            val userHandleIdStr = userHandleId.toString(10)
            // Each item runs inside run so that return@run acts like continue: a rejected item is
            // dropped and the loop moves on.
            for (datum in navItems) {
                run {
                    // Filter using device feature check
                    val featureCheck = datum.featureCheck
                    // An empty featureCheck short-circuits to supported without querying the
                    // package manager.
                    val featuresSupported = featureCheck.isEmpty() || featureCheck.any { featureName ->
                        pm.hasSystemFeature(featureName)
                    }
                    // Unsupported items are logged only at debug level and otherwise dropped
                    // silently.
                    if (!featuresSupported) {
                        if (SearchConfigHolder.config.level.ordinal >= 3) {
                            SearchConfigHolder.config.writer.debug(
                                TAG,
                                "WARNING: Device does not match any features for Settings shortcut: features=${
                                    featureCheck.joinToString()
                                }, intent=${datum.intentUri}",
                            )
                        }
                        return@run
                    }
                    // Make sure intent resolves
                    val resolveInfo = try {
                        // Parsing or resolution failures are turned into null, so one malformed
                        // URI skips only its own item instead of ending the job.
                        val intentUri = datum.intentUri
                        val intent = Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME)
                        pm.resolveActivity(intent, 0)
                    } catch (e: Throwable) {
                        // The warning logs only the exception message. If the message is null,
                        // toString() records the text "null".
                        if (SearchConfigHolder.config.level.ordinal >= 2) {
                            SearchConfigHolder.config.writer.warn(TAG, e.message.toString())
                        }
                        null
                    }
                    // A null result means no activity on this device handles the intent, so no
                    // shortcut is created that would fail when launched.
                    if (resolveInfo == null) {
                        if (SearchConfigHolder.config.level.ordinal >= 3) {
                            SearchConfigHolder.config.writer.debug(
                                TAG,
                                "WARNING: Device does not resolve Intent for Settings shortcut: features=${
                                    featureCheck.joinToString()
                                }, intent=${datum.intentUri}",
                            )
                        }
                        return@run
                    }
                    val shortcutId = Uri.Builder().scheme("disco")
                        .authority(settingsPackageName)
                        .appendPath(userHandleIdStr)
                        .appendEncodedPath(ShortcutTypes.navigationLink)
                        .appendPath(datum.nameTag).build().toString()
                    // The label is resolved in the locale active at import time. It is stored as
                    // text, so a later locale change is not reflected until the job runs again.
                    val shortcutLabel = importer.context.getString(datum.labelRes)
                    // Rebuild the intent URI with the launch flags added
                    val normalizedUri = Intent.parseUri(datum.intentUri, Intent.URI_INTENT_SCHEME)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .toUri(Intent.URI_INTENT_SCHEME)
                    // The stored intent is reparsed from the original URI with NEW_TASK and
                    // CLEAR_TASK added, so it differs from the intent that was resolved above.
                    // idHash is derived from the id, and the aliases below are keyed by that hash.
                    // The icon URI points to this app's own package by numeric resource id.
                    val entity = ShortcutEntity(
                        idHash = shortcutId.asciiHash(),
                        id = shortcutId,
                        packageName = settingsPackageName,
                        type = ShortcutTypes.navigationLink,
                        userSerial = userHandleId,
                        groupId = settingsPackageName,
                        displayLabel = shortcutLabel,
                        iconUri = Uri.parse("android.resource://${importer.context.packageName}/${datum.iconRes}").toString(),
                        intentUri = normalizedUri,
                        typeData1 = datum.nameTag,
                    )
                    val aliasLabel = importer.formatLabel(settingsLabel, entity.displayLabel)
                    val aliases = AliasFactory.createAliases(entity.idHash, SearchAlias.srcAutoGen, aliasLabel)
                    // The entity and its aliases are added together only after every check has
                    // passed, so the two lists stay consistent with each other.
                    entityList += entity
                    aliasList.addAll(aliases)
                }
            }
            if (SearchConfigHolder.config.level.ordinal >= 3) {
                SearchConfigHolder.config.writer.debug(TAG, "Deactivating Settings developer shortcuts...")
            }
            // The cleanup runs in its own transaction and commits before the merge starts. It
            // receives the current user's serial, so it works within that user's scope.
            importer.dbLazy.value.store.runInTx(ShortcutCleanupTask(importer, userHandleId, 0))
            if (SearchConfigHolder.config.level.ordinal >= 3) {
                SearchConfigHolder.config.writer.debug(
                    TAG, "Merging ${entityList.size} new Settings shortcuts",
                )
            }
            // Merges the collected entities and aliases in a separate transaction. If the filtered
            // list is empty, the merge still runs, with two empty lists.
            importer.dbLazy.value.store.runInTx(SwitchTask(importer, entityList, aliasList, 3))
            // Hint to remove unused memory
            if (invokeGc) {
                // Runtime.gc() is only a request; the runtime may ignore it.
                Runtime.getRuntime().gc()
            }
            // The end time is taken before the debug-only count queries, so the reported elapsed
            // time leaves out that logging work.
            val endNanos = System.nanoTime()
            if (SearchConfigHolder.config.level.ordinal >= 3) {
                // This count covers every navigation-link row in the box, not only the rows from
                // this run or this user, and the query runs only when debug logging is on.
                val staticNavigationCount = importer.dbLazy.value.shortcutBox.query {
                    equal(ShortcutEntitySchema.typeProperty, ShortcutTypes.navigationLink, QueryBuilder.StringOrder.CASE_SENSITIVE)
                }.use { it.count() }
                SearchConfigHolder.config.writer.debug(
                    TAG,
                    "Finished building/merging $staticNavigationCount static navigations shortcut data: db.count=${importer.dbLazy.value.shortcutBox.count()} (elapsed=${formatDuration(endNanos - startNanos)})",
                )
            }
        } catch (e: Throwable) {
            // Catching Throwable also swallows Errors, so this job can fail without its caller
            // ever seeing an exception.
            if (SearchConfigHolder.config.level.ordinal >= 1) {
                SearchConfigHolder.config.writer.error(TAG, e)
            }
        }
    }

    /**
     * Writes nine hard-coded search-more templates in a single import transaction. Each
     * intentUriTemplate holds a %s placeholder where the search text is meant to go.
     */
    private suspend fun buildSearchMoreTemplates() {
        try {
            val invokeGc = importer.flagsLazy.value.prefs.getBoolean("invoke_garbage_collector", true)
            val startNanos = System.nanoTime()
            if (SearchConfigHolder.config.level.ordinal >= 3) {
                SearchConfigHolder.config.writer.debug(TAG, "Building SearchMore templates from static data...")
            }
            val linkStore: DefaultPackages = importer.linkStore
            // getPackageInfo succeeding means the first hard-coded package is installed, and its
            // name is used. Otherwise the second name is used without checking whether that
            // package is installed.
            val googleSearchPackage = try {
                linkStore.context.packageManager.getPackageInfo("com.google.android.apps.searchlite", 0)
                "com.google.android.apps.searchlite"
            } catch (e: PackageManager.NameNotFoundException) {
                "com.google.android.googlequicksearchbox"
            }
            // Resolves a bare https VIEW intent to find a browser activity. The result becomes a
            // short component string such as pkg/.Activity, or null when nothing resolves or
            // activityInfo is absent.
            val defaultBrowser = importer.packageManager.resolveActivity(
                Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://")),
                0,
            )?.activityInfo?.let { ai ->
                val componentName = ComponentName(ai.packageName, ai.name)
                componentName.flattenToShortString()
            }
            // Each template has rowId 0, which ObjectBox treats as an id not yet assigned. Only
            // the first template carries a component; every other one leaves it null and names its
            // target package instead.
            val templateList = mutableListOf(
                SearchMoreTemplate(
                    rowId = 0L,
                    type = "search_more-com.google.android.googlequicksearchbox-app",
                    packageName = googleSearchPackage,
                    component = defaultBrowser, // null is fine here
                    label = importer.context.getString(R.string.ssml_searchMore_google),
                    iconUri = "",
                    intentUriTemplate = "intent://www.google.com/search?q=%s#Intent;scheme=https;action=android.intent.action.VIEW;launchFlags=0x10000000;end",
                    isAppIntent = true,
                ),
                SearchMoreTemplate(
                    rowId = 0L,
                    type = "search_more-com.google.android.apps.maps-app",
                    packageName = "com.google.android.apps.maps",
                    component = null,
                    label = importer.context.getString(R.string.ssml_searchMore_googleMaps),
                    iconUri = "",
                    intentUriTemplate = "intent://maps.google.com/maps?q=%s#Intent;scheme=https;launchFlags=0x10000000;package=com.google.android.apps.maps;end",
                    isAppIntent = true,
                ),
                SearchMoreTemplate(
                    rowId = 0L,
                    type = "search_more-com.android.vending-app",
                    packageName = "com.android.vending",
                    component = null,
                    label = importer.context.getString(R.string.ssml_searchMore_googlePlayStore),
                    iconUri = "",
                    intentUriTemplate = "intent://play.google.com/store/search?q=%s&c=apps#Intent;scheme=https;launchFlags=0x10000000;package=com.android.vending;end",
                    isAppIntent = true,
                ),
                SearchMoreTemplate(
                    rowId = 0L,
                    type = "search_more-com.google.android.apps.translate-app",
                    packageName = "com.google.android.apps.translate",
                    component = null,
                    label = importer.context.getString(R.string.ssml_searchMore_googleTranslate),
                    iconUri = "",
                    intentUriTemplate = "intent:#Intent;action=android.intent.action.SEND;type=text/plain;launchFlags=0x10008000;package=com.google.android.apps.translate;S.android.intent.extra.TEXT=%s;end",
                    isAppIntent = true,
                ),
                SearchMoreTemplate(
                    rowId = 0L,
                    type = "search_more-com.netflix.mediaclient-app",
                    packageName = "com.netflix.mediaclient",
                    component = null,
                    label = importer.context.getString(R.string.ssml_searchMore_netflix),
                    iconUri = "",
                    intentUriTemplate = "intent://www.netflix.com/search/%s#Intent;scheme=https;launchFlags=0x10000000;package=com.netflix.mediaclient;end",
                    isAppIntent = true,
                ),
                SearchMoreTemplate(
                    rowId = 0L,
                    type = "search_more-com.spotify.music-app",
                    packageName = "com.spotify.music",
                    component = null,
                    label = importer.context.getString(R.string.ssml_searchMore_spotify),
                    iconUri = "",
                    intentUriTemplate = "intent://open.spotify.com/search/%s#Intent;scheme=https;launchFlags=0x10000000;package=com.spotify.music;end",
                    isAppIntent = true,
                ),
                SearchMoreTemplate(
                    rowId = 0L,
                    type = "search_more-org.wikipedia-app",
                    packageName = "org.wikipedia",
                    component = null,
                    label = importer.context.getString(R.string.ssml_searchMore_wikipedia),
                    iconUri = "",
                    intentUriTemplate = "intent:#Intent;action=android.intent.action.SEND;type=text/plain;launchFlags=0x10000000;package=org.wikipedia;S.android.intent.extra.TEXT=%s;end",
                    isAppIntent = true,
                ),
                SearchMoreTemplate(
                    rowId = 0L,
                    type = "search_more-com.google.android.youtube-app",
                    packageName = "com.google.android.youtube",
                    component = null,
                    label = importer.context.getString(R.string.ssml_searchMore_youtube),
                    iconUri = "",
                    intentUriTemplate = "intent://www.youtube.com/results?search_query=%s#Intent;scheme=https;launchFlags=0x10000000;package=com.google.android.youtube;end",
                    isAppIntent = true,
                ),
                SearchMoreTemplate(
                    rowId = 0L,
                    type = "search_more-com.google.android.apps.youtube.music-app",
                    packageName = "com.google.android.apps.youtube.music",
                    component = null,
                    label = importer.context.getString(R.string.ssml_searchMore_youtubeMusic),
                    iconUri = "",
                    intentUriTemplate = "intent:#Intent;action=android.intent.action.SEARCH;launchFlags=0x10000000;package=com.google.android.apps.youtube.music;S.query=%s;end",
                    isAppIntent = true,
                ),
            )
            // The count logged here is always nine, because the list is fixed and never filtered.
            if (SearchConfigHolder.config.level.ordinal >= 3) {
                SearchConfigHolder.config.writer.debug(TAG, "Merging ${templateList.size} SearchMore templates")
            }
            // The whole list is handed to the import task inside one store transaction, so if the
            // task throws, the outer catch only logs the error.
            importer.dbLazy.value.store.runInTx(
                SsmlImportTask(17, importer, templateList),
            )
            // Hint to remove unused memory
            if (invokeGc) {
                Runtime.getRuntime().gc()
            }
            val endNanos = System.nanoTime()
            // The logged figure is the total row count of the template box after the merge. It can
            // differ from the nine templates submitted if the box already held other rows.
            if (SearchConfigHolder.config.level.ordinal >= 3) {
                SearchConfigHolder.config.writer.debug(
                    TAG,
                    "Finished merging ${importer.dbLazy.value.searchMoreTemplatesBox.count()} SearchMore templates data (elapsed=${formatDuration(endNanos - startNanos)})",
                )
            }
        } catch (e: Throwable) {
            if (SearchConfigHolder.config.level.ordinal >= 1) {
                SearchConfigHolder.config.writer.error(TAG, e)
            }
        }
    }

    /**
     * Runs four store calls in a fixed order: dialer, SMS, email, then a fourth that receives no
     * link store. If one throws, the calls after it are skipped and the error is logged.
     */
    private suspend fun updateContactActionIcons() {
        try {
            val startNanos = System.nanoTime()
            // Unlike the other two jobs, this one neither reads the garbage-collection preference
            // nor writes through a store transaction here.
            val context = importer.context
            val linkStore: DefaultPackages = importer.linkStore
            // Update Contact Action icons
            androidx.activity.x_2.storeDialerAction(context, importer.flagsLazy.value, linkStore)
            androidx.activity.x_2.storeSmsAction(context, importer.flagsLazy.value, linkStore)
            androidx.activity.x_2.storeEmailAction(context, importer.flagsLazy.value, linkStore)
            androidx.activity.x_2.storeWhatsAppAction(context, importer.flagsLazy.value)
            // Elapsed time covers only the four store calls. It is formatted with
            // formatDurationMs, not the formatDuration used by the other jobs.
            val endNanos = System.nanoTime()
            if (SearchConfigHolder.config.level.ordinal >= 3) {
                SearchConfigHolder.config.writer.debug(
                    TAG, "Finished updating Contact Action icons: elapsed=${
                        formatDurationMs(endNanos - startNanos)
                    }"
                )
            }
        } catch (e: Throwable) {
            // Failures here are reported at the same error threshold as in the other two jobs.
            if (SearchConfigHolder.config.level.ordinal >= 1) {
                SearchConfigHolder.config.writer.error(TAG, e)
            }
        }
    }

    private companion object {
        /**
         * All three jobs log under this single tag, so their output is told apart only by the
         * message text.
         */
        const val TAG = "SSML-Importer"
    }
}
