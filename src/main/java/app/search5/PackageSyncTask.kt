/*
 * Performs one of two jobs chosen by id and returns a loosely typed result. Mode 0 casts source to
 * DefaultPackages and asks PackageManager which activity opens Settings and which views a contact.
 * It stores each package name and keeps the previous value when nothing resolves. Any other mode
 * casts source to ContactActionsRepository and undoes the registrations ListenerRegistrar stored
 * in smsCache, dialerCache, emailCache and resultCache. It nulls each field afterwards, so a
 * repeated call finds nothing to remove.
 */
package app.search5

import android.content.Intent
import android.content.pm.PackageManager
import android.provider.ContactsContract
import android.provider.Settings

internal class PackageSyncTask(private val source: Any, private val id: Int) {
    /**
     * Mode 0 always returns Unit. The other mode returns the unregistered receiver, or null when
     * no receiver was stored, or Unit after a failure.
     */
    suspend fun run():Any? {
        var result: Any? = null
        when (id) {
            0 -> {
                try {
                    val config = SearchConfigHolder.config
                    if (config.level.ordinal >= 3) {
                        val logger = config.writer
                        val packages = source as DefaultPackages
                        logger.debug(
                            "SSML-Pkgs",
                            "Starting pkgs: SETTINGS=${packages.defaultSettingsPackage}, CONTACTS=${packages.defaultContactsPackage}"
                        )
                    }
                    val packages = source as DefaultPackages
                    val context = packages.context
                    val packageManager = context.packageManager

                    val intent = Intent(Settings.ACTION_SETTINGS)
                    val settingsList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                    // firstOrNull takes the first resolved activity, so when several Settings apps
                    // match, the PackageManager ordering decides; an empty list yields null.
                    val settingPkg = settingsList.firstOrNull()
                        ?.activityInfo
                        ?.packageName
                    packages.defaultSettingsPackage = settingPkg ?: packages.defaultSettingsPackage

                    // The URI built from contact id 1 and a fixed key serves only to ask which
                    // activity views contact lookup URIs; that activity's package becomes
                    // defaultContactsPackage.
                    val intent2 = Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.getLookupUri(1L, "fakeLookupKey"))
                    val contactsList = packageManager.queryIntentActivities(intent2, PackageManager.MATCH_DEFAULT_ONLY)
                    val contactPkg = contactsList.firstOrNull()
                        ?.activityInfo
                        ?.packageName
                    packages.defaultContactsPackage = contactPkg ?: packages.defaultContactsPackage

                    val foundConfig = SearchConfigHolder.config
                    if (foundConfig.level.ordinal >= 3) {
                        val settings = packages.defaultSettingsPackage
                        val contacts = packages.defaultContactsPackage
                        foundConfig.writer.debug(
                            "SSML-Pkgs",
                            "Found pkgs: SETTINGS=$settings, CONTACTS=$contacts"
                        )
                    }
                } catch (e: Throwable) {
                    val config = SearchConfigHolder.config
                    // Warnings need a level ordinal of 2 or higher, and e.message.toString() logs
                    // the text "null" when the exception has no message. If the contacts query
                    // fails, the Settings package found before it stays stored.
                    if (config.level.ordinal >= 2) {
                        config.writer.warn("SSML-Pkgs", e.message.toString())
                    }
                }
                return Unit
            }

            else -> {
                val source = source as ContactActionsRepository
                val config = SearchConfigHolder.config
                if (config.level.ordinal >= 3) {
                    val thread = Thread.currentThread()
                    config.writer.debug(
                        "SSML-FrontEnd",
                        "Removing listeners on thread=$thread"
                    )
                }
                try {
                    // Each field is nulled only after its removal call returns. If a call throws,
                    // that field and every later one stay set, and the later removals are not
                    // attempted.
                    val contactsListener = source.smsCache
                    val appOps = source.appOps
                    if (contactsListener != null) {
                        appOps.stopWatchingMode(contactsListener)
                        source.smsCache = null
                    }
                    val observer = source.dialerCache
                    if (observer != null) {
                        source.contentResolver.unregisterContentObserver(observer)
                        source.dialerCache = null
                    }
                    val usageListener = source.emailCache
                    if (usageListener != null) {
                        appOps.stopWatchingMode(usageListener)
                        source.emailCache = null
                    }
                    val receiver = source.resultCache
                    if (receiver != null) {
                        // unregisterReceiver throws IllegalArgumentException for a receiver not
                        // registered with this context; the catch below then replaces the result
                        // with Unit.
                        source.context.unregisterReceiver(receiver)
                        source.resultCache = null
                        result = receiver
                    }
                } catch (e:Throwable) {
                    val config = SearchConfigHolder.config
                    if (config.level.ordinal >= 1) {
                        config.writer.error("SSML-FrontEnd", e)
                    }
                    result = Unit
                }
                return result
            }
        }
    }
}
