/*
 * Turns launcher shortcuts, app components, settings and device contacts into shortcut entities
 * and search aliases in the search database, merging each fresh batch with what is already stored.
 * The entry points hand work to task objects. These run either as coroutine blocks on
 * Dispatchers.IO or as transactions through the store's runInTx, and they call back into this
 * class through its properties, internal methods and companion helpers. mergeShortcuts is the
 * shared step that copies row ids and deactivation state from stored entities onto rebuilt ones,
 * so stored rows are reused rather than duplicated. pullContacts runs the settings import first,
 * then reads the contacts provider and builds one contact entity with actions and aliases per
 * contact. It then maps stored lookup keys and hands everything to a single merge transaction.
 * Debug logging depends on the configured log level, and the database and preferences are reached
 * through Lazy wrappers.
 */
package app.search5

import io.objectbox.query.QueryBuilder

import android.Manifest
import android.content.ComponentName
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.content.pm.ShortcutInfo
import android.net.Uri
import android.os.Process
import android.os.UserHandle
import android.os.UserManager
import android.provider.ContactsContract
import androidx.core.text.BidiFormatter
import app.compare.IndexedComparator
import app.finder.search.CardSorter
import app.search3.ShortcutImporter
import app.search3.ShortcutTypes
import app.tasks.TxTask
import io.branch.search.sesame_lite.internal.ContactActions
import io.branch.search.sesame_lite.internal.SearchAlias
import io.branch.search.sesame_lite.internal.ShortcutEntity
import io.branch.search.sesame_lite.internal.CachedAlias
import io.objectbox.kotlin.query
import java.util.LinkedList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds the platform services the import tasks need; dbLazy and flagsLazy are read through .value
 * where they are used, so building the importer does not by itself touch the database or
 * preferences.
 */
class SsmlImporter(
    val context: Context,
    val dbLazy: Lazy<SearchDatabase>,
    val flagsLazy: Lazy<PrefsStore>,
    val linkStore: DefaultPackages,
    val userManager: UserManager,
    val contentResolver: ContentResolver,
    val packageManager: PackageManager,
    val launcherApps: LauncherApps,
    val settings: SsmlImporterSettings,
): ShortcutImporter {
    /** The names the SSML tasks (SwitchTask, DispatchRunnable) read these by. */
    val searchDatabase: Lazy<SearchDatabase> get() = dbLazy
    /**
     * Same Lazy instance as searchDatabase, under a second name for tasks that read it that way.
     */
    val databaseLazy: Lazy<SearchDatabase> get() = dbLazy
    /**
     * linkStore under the name the tasks use; pullContacts also reads defaultContactsPackage from
     * it as the package of every contact entity.
     */
    val defaultPackages: DefaultPackages get() = linkStore
    /** SwitchTask's Settings merge and package refresh update the cached aliases under this name. */
    internal fun notifyChanged(cachedAliases: ArrayList<CachedAlias>?, packages: Array<String>?) =
        updateCachedAliases(cachedAliases, packages)

    /**
     * Runs AppShortcutImporter as a block on Dispatchers.IO, so the caller suspends until the
     * package's import has finished; the overloads further down all end here, the plain one with a
     * callback that ignores its three arguments.
     */
    override suspend fun onPackageChanged(
        pkg: String,
        user: UserHandle,
        activities: List<Pair<android.content.pm.LauncherActivityInfo, String>>,
        callback: tc.ComponentImportCallback
    ) {
        // The config is read on every call, so a changed log level applies from the next call on.
        val log = SearchConfigHolder.config
        // Debug output is written only when the level's ordinal is at least 3; the same threshold
        // gates every debug log in this class, while errors are logged from ordinal 1.
        if (log.level.ordinal >= 3)
            log.writer.debug(LOG_TAG, "onPackageAdded ==> onPackageChanged: pkg=$pkg, user=$user, activities.size=${activities.size}")
        withContext(Dispatchers.IO, AppShortcutImporter(this, user, activities, pkg, callback))
    }

    /**
     * Builds shortcut entities and search aliases for the enabled launcher shortcuts of [pkg].
     * Only the first shortcut (after sorting) is marked as enabled.
     */
    internal fun importShortcuts(
        pkg: String,
        user: UserHandle,
        appLabel: String,
        shortcutInfos: List<ShortcutInfo>,
        entities: MutableList<ShortcutEntity>,
        aliases: MutableList<SearchAlias>
    ) {
        // The user's serial number, not the UserHandle, goes into the entity and, as a base-10
        // string, into both URIs.
        val userSerial = userManager.getSerialNumberForUser(user)
        val userSerialString = userSerial.toString(10)
        // Sorting works on a copy, so the caller's list keeps its order; the position after
        // sorting decides isDefault.
        val sorted = shortcutInfos.toMutableList()
        sorted.sortWith(IndexedComparator(6))
        // The index counts every sorted shortcut, disabled and skipped ones included, so when the
        // first shortcut is disabled, has no activity or has no label, none of this package's
        // entities gets isDefault.
        sorted.forEachIndexed { index, info ->
            if (info.isEnabled) {
                // An enabled shortcut without an activity is skipped, as it has no target to
                // open.
                val component = info.activity ?: return@forEachIndexed
                // flattenToShortString gives package/class, with the class shortened to a leading
                // dot when it starts with the package name; this form is stored as component and
                // placed in the URL.
                val cmp = component.flattenToShortString()
                // The short label is preferred and the long label is the fallback; with neither,
                // the shortcut yields no entity and no alias.
                val label = (info.shortLabel ?: info.longLabel)?.toString()
                if (label != null) {
                    val url = Uri.Builder()
                        .scheme("disco")
                        .authority(pkg)
                        .appendPath(userSerialString)
                        .appendEncodedPath(ShortcutTypes.shortcutInfoLink)
                        .appendPath(cmp)
                        .appendPath(info.id)
                        .build().toString()
                    // The intent targets the shortcut's activity and carries the shortcut id as an
                    // extra; it is stored as an intent: string through toUri(URI_INTENT_SCHEME).
                    val intent = Intent(Intent.ACTION_MAIN)
                        .addCategory("com.android.launcher3.DEEP_SHORTCUT")
                        .setComponent(info.activity)
                        .setPackage(info.`package`)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                        .putExtra("shortcut_id", info.id)
                    // An opaque URI of the form deepShortcutIcon:<pkg>/<id>#<serial>; an id that
                    // starts with the package name and a dot is shortened, so pkg a.b with id
                    // a.b.x gives a.b/.x.
                    val iconUri = Uri.Builder()
                        .scheme("deepShortcutIcon")
                        .encodedOpaquePart(ComponentName(pkg, info.id).flattenToShortString())
                        .encodedFragment(userSerialString)
                        .build()
                    // typeData1 to typeData4 keep the shortcut id, the pinned flag, the dynamic
                    // flag and the base-10 rank as strings.
                    val entity = ShortcutEntity(
                        id = url,
                        idHash = url.asciiHash(),
                        groupId = pkg,
                        type = ShortcutTypes.shortcutInfoLink,
                        userSerial = userSerial,
                        packageName = pkg,
                        component = cmp,
                        isDefault = index == 0,
                        displayLabel = label,
                        iconUri = iconUri.toString(),
                        intentUri = intent.toUri(Intent.URI_INTENT_SCHEME),
                        typeData1 = info.id,
                        typeData2 = info.isPinned.toString(),
                        typeData3 = info.isDynamic.toString(),
                        typeData4 = info.rank.toString(10)
                    )
                    // The alias text combines the app label with the shortcut label, while the
                    // entity keeps the bare shortcut label as displayLabel.
                    val aliasLabel = formatLabel(appLabel, entity.displayLabel)
                    // The aliases refer to the entity through its idHash, not through its row id.
                    val newAliases = AliasFactory.createAliases(entity.idHash, SearchAlias.srcAutoGen, aliasLabel)
                    // Results only go into the caller's lists; nothing is written to the database
                    // here.
                    entities.add(entity)
                    aliases.addAll(newAliases)
                }
            }
        }
    }

    /** For one package. */
    fun updateCachedLinks(packageName: String) = updateCachedLinks(arrayOf(packageName))

    /**
     * links, null included, is handed unchanged to TxTask, which runs inside one database
     * transaction.
     */
    fun updateCachedLinks(links: Array<String>?) {
        val log = SearchConfigHolder.config
        if (log.level.ordinal >= 3)
            log.writer.debug(LOG_TAG, "Starting update of cached links to shortcuts")
        val t0 = System.nanoTime()
        // runInTx returns once the transaction has finished, so t1 - t0 covers the whole update.
        dbLazy.value.store.runInTx(TxTask(20, this, links))
        val t1 = System.nanoTime()
        // The config is read again after the transaction, so a level change made during the update
        // applies to this log.
        val log2 = SearchConfigHolder.config
        if (log2.level.ordinal >= 3) {
            // This count query runs only when debug logging is on and after t1, so it is not part
            // of the logged elapsed time.
            val activeCount = dbLazy.value.shortcutBox
                .query {
                    equal(ShortcutEntitySchema.typeProperty, ShortcutTypes.branchNavigationLink, QueryBuilder.StringOrder.CASE_SENSITIVE)
                }
                .use { it.count() }
            log2.writer.debug(LOG_TAG, "Finished update & merge of cached links to $activeCount active Branch manual shortcuts: db.count=${dbLazy.value.shortcutBox.count()}; (elapsed=${formatDuration(t1 - t0)})")
        }
    }

    fun formatLabel(appLabel: CharSequence, label: String): String {
        // The first locale of the current configuration decides whether the format string is
        // wrapped for right-to-left text.
        val locale = context.resources.configuration.locales.get(0)
        val format: String = BidiFormatter.getInstance(locale).let { bidi ->
            if (bidi.isRtlContext)
                bidi.unicodeWrap(context.getString(2131952263), androidx.core.text.TextDirectionHeuristicsCompat.RTL)
            else
                context.getString(2131952263)
        }
        // appLabel fills the format's first argument and label its second.
        return String.format(format, appLabel, label)
    }

    /** For one package. */
    internal fun updateCachedAliases(cachedAliases: ArrayList<CachedAlias>?, packageName: String) =
        updateCachedAliases(cachedAliases, arrayOf(packageName))

    /**
     * Unlike updateCachedLinks, this logs only the start; AliasMergeTask receives t0 together with
     * the aliases and packages, inside one transaction.
     */
    internal fun updateCachedAliases(cachedAliases: ArrayList<CachedAlias>?, packages: Array<String>?) {
        val log = SearchConfigHolder.config
        if (log.level.ordinal >= 3)
            log.writer.debug(LOG_TAG, "Starting update of cached aliases to SearchAliases")
        val t0 = System.nanoTime()
        dbLazy.value.store.runInTx(AliasMergeTask(this, cachedAliases, packages, t0))
    }

    /** The new [incoming] entities merged with the [existing] ones, as [mergeShortcuts] does. */
    internal fun mergeWithExisting(incoming: List<ShortcutEntity>, existing: Collection<ShortcutEntity>) =
        mergeShortcuts(existing, incoming)

    /**
     * Merges freshly built [incoming] entities with the [existing] ones. Matching existing entities
     * hand their state over to the incoming entity; contacts without a direct match are matched
     * through [lookupKeyMap]. Matched ids (incoming -> existing) are written into [mergedIds].
     */
    internal fun mergeShortcuts(
        existing: Collection<ShortcutEntity>,
        incoming: List<ShortcutEntity>,
        lookupKeyMap: Map<String, String?> = HashMap(),
        mergedIds: MutableMap<String, String>? = null
    ): ArrayList<ShortcutEntity> {
        // Worked case: existing A (hash h1, row 5) and B (h2, row 7) with incoming A' (h1) and C
        // (h3) give [A' with row 5 and A's deactivatedOn, B, C with row 0] and mergedIds {h1 to
        // h1}. Matched incoming entities come first, then unmatched existing ones, then new ones.
        var result: ArrayList<ShortcutEntity>
        try {
            // merged is filled locally and copied into mergedIds only after the whole merge
            // succeeds, so a failure leaves the caller's map unchanged.
            val merged = HashMap<String, String>()
            result = ArrayList()
            // The merge works on copies of the caller's collections, although matched incoming
            // entities are changed in place.
            val remainingExisting = LinkedList(existing)
            val matchedExisting = HashSet<String>()
            val remainingIncoming = LinkedList(incoming)
            val matchedIncoming = HashSet<String>()
            // Without READ_CONTACTS, contacts are matched by idHash alone.
            val hasContactsPermission = context.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
            for (entity in remainingIncoming) {
                // Matching by idHash is tried first for every type, and the contact path runs only
                // when it finds nothing; a matched existing entity is not removed here, so later
                // incoming entities can still match it.
                var match = remainingExisting.find { it.idHash == entity.idHash }
                var copy = false
                // For a contact, the incoming typeData1 is the key into lookupKeyMap, and the
                // stored contact whose typeData1 equals the mapped value becomes the match.
                if (match == null && entity.type == ShortcutTypes.contactType && hasContactsPermission) {
                    val contactEntity = if (entity.type != ShortcutTypes.contactType)
                        remainingIncoming.find { it.groupId == entity.groupId && it.type == ShortcutTypes.contactType }
                    else
                        entity
                    if (contactEntity == null) {
                        copy = false
                        match = null
                    } else {
                        // A null typeData1, a key absent from the map and a key mapped to null all
                        // leave match null.
                        val lookupKey = contactEntity.typeData1?.let { lookupKeyMap[it] }
                        match = if (lookupKey != null)
                            remainingExisting.find { it.type == ShortcutTypes.contactType && it.typeData1 == lookupKey }
                        else
                            null
                        // copy is set whenever this path ran, even if match stayed null; it only
                        // has an effect once a match exists.
                        copy = true
                    }
                }
                if (match != null) {
                    merged[entity.idHash] = match.idHash
                    // When the match came through lookupKeyMap, the result holds
                    // entity.copy() rather than the incoming instance. The incoming
                    // entity is still recorded as matched under its own h().
                    val target = if (copy) entity.copy() else entity
                    // With the match's row id the store updates that row rather than inserting a
                    // new one, and deactivatedOn carries the stored activation state over.
                    target.rowId = match.rowId
                    target.deactivatedOn = match.deactivatedOn
                    result.add(target)
                    matchedIncoming.add(entity.idHash)
                    matchedExisting.add(match.idHash)
                }
            }
            // Existing entities that no incoming entity matched stay in the result unchanged.
            remainingExisting.removeAll { it.idHash in matchedExisting }
            result.addAll(remainingExisting)
            remainingIncoming.removeAll { it.idHash in matchedIncoming }
            // New entities stay active (deactivatedOn -1, which the searches ask for); matched ones
            // took the match's deactivatedOn above.
            for (entity in remainingIncoming) {
                // Row id 0 makes the store assign a new id when these entities are put.
                entity.rowId = 0
            }
            result.addAll(remainingIncoming)
            mergedIds?.putAll(merged)
        } catch (t: Throwable) {
            val log = SearchConfigHolder.config
            if (log.level.ordinal >= 1)
                log.writer.error(LOG_TAG, t)
            result = ArrayList()
        }
        return result
    }

    suspend fun pullContacts() {
        // db delegates to dbLazy, so the database is resolved on first use inside this method.
        val db by dbLazy
        val flags = flagsLazy.value
        // Defaults to true when the flag was never written; when true, a garbage collection is
        // requested after the merge.
        val invokeGC = flags.readBoolean("invoke_garbage_collector", true)
        // Read once here; the same value decides whether the provider is queried, whether entities
        // are built and whether lookup keys are mapped.
        val hasContactsPermission = context.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
        val phoneSorter = CardSorter(4)
        val emailSorter = CardSorter(5)

        // The settings shortcuts are imported first and outside the try, so an exception from that
        // step leaves this method before any contact is read.
        withContext(Dispatchers.IO, SettingsShortcutCoroutine(this@SsmlImporter))
        try {
            val log = SearchConfigHolder.config
            if (log.level.ordinal >= 3)
                log.writer.debug(LOG_TAG, "Starting Contacts DB pull: hasContactsPermission=$hasContactsPermission")
            val t0 = System.nanoTime()
            // Build the user's contacts
            val contacts = mutableListOf<JoinedContact>()
            // Without the permission, contacts stays empty and only empty lists reach
            // ContactMerger.
            if (hasContactsPermission) {
                // hasWhatsApp and hasEmail are true when the lookup returns non-null for the built
                // intent; they decide whether rows of those MIME types are used.
                val hasWhatsApp = com.bumptech.glide.c_2.resolveActivity(context, "com.whatsapp",
                    androidx.activity.x_2.whatsAppIntent("fake_convo_id")) != null
                val hasEmail = com.bumptech.glide.c_2.resolveActivity(context, null,
                    androidx.activity.x_2.mailIntent("tester@example.com")) != null
                // One query reads rows of four MIME types, sorted by display name, with rows
                // lacking a display name or lookup key excluded by the selection; use closes the
                // cursor, and a null cursor skips reading.
                contentResolver.query(
                    ContactsContract.Data.CONTENT_URI, arrayOf(
                        ContactsContract.Data.CONTACT_ID,
                        ContactsContract.Data.LOOKUP_KEY,
                        ContactsContract.Data.DISPLAY_NAME_PRIMARY,
                        ContactsContract.Data.PHOTO_URI,
                        ContactsContract.Data.IS_PRIMARY,
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.Data.DATA1,
                        ContactsContract.Data.DATA4
                    ),
                    """
                    ${ContactsContract.Data.DISPLAY_NAME} IS NOT NULL AND
                    ${ContactsContract.Data.LOOKUP_KEY} IS NOT NULL
                     AND
                    (${ContactsContract.Data.MIMETYPE} = ? OR
                     ${ContactsContract.Data.MIMETYPE} = ? OR
                     ${ContactsContract.Data.MIMETYPE} = ? OR
                     ${ContactsContract.Data.MIMETYPE} = ?)
                    """.trimIndent(),
                    arrayOf(
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                        "vnd.android.cursor.item/vnd.com.whatsapp.profile",
                    ),
                    ContactsContract.Data.DISPLAY_NAME

                )?.use { cursor ->
                    val c = cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID)
                    val k = cursor.getColumnIndex(ContactsContract.Data.LOOKUP_KEY)
                    val n = cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME_PRIMARY)
                    val p = cursor.getColumnIndex(ContactsContract.Data.PHOTO_URI)
                    val r = cursor.getColumnIndex(ContactsContract.Data.IS_PRIMARY)
                    val t = cursor.getColumnIndex(ContactsContract.Data.MIMETYPE)
                    val d1 = cursor.getColumnIndex(ContactsContract.Data.DATA1)
                    val d4 = cursor.getColumnIndex(ContactsContract.Data.DATA4)
                    // A row is skipped when its contact id, lookup key, primary display name or
                    // MIME type is null; photo, primary flag and data columns may be null.
                    while (cursor.moveToNext()) {
                        val contactId = if (cursor.isNull(c)) null else cursor.getLong(c)
                        if (contactId != null) {
                            val lookupKey = if (cursor.isNull(k)) null else cursor.getString(k)
                            if (lookupKey != null) {
                                val name = if (cursor.isNull(n)) null else cursor.getString(n)
                                if (name != null) {
                                    val photoUri = if (cursor.isNull(p)) null else cursor.getString(p)
                                    val type = if (cursor.isNull(t)) null else cursor.getString(t)
                                    if (type != null) {
                                        // IS_PRIMARY is read as a string and later compared
                                        // through toIntOrNull against 0: "0" gives false, while
                                        // "1", a null or a non-numeric value gives true.
                                        val isPrimary = if (cursor.isNull(r)) null else cursor.getString(r)
                                        val data1 = if (cursor.isNull(d1)) null else cursor.getString(d1)?.trim()
                                        val data4 = if (cursor.isNull(d4)) null else cursor.getString(d4)?.trim()

                                        // WhatsApp and e-mail rows only count when an app can handle them
                                        val allowed = when (type) {
                                            "vnd.android.cursor.item/vnd.com.whatsapp.profile" -> hasWhatsApp
                                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE -> hasEmail
                                            else -> true
                                        }

                                        if (allowed) {
                                            // Rows are grouped by contact id with a linear search,
                                            // so a contact takes the lookup key, name and photo of
                                            // its first allowed row, and it is created even when
                                            // that row adds no phone, e-mail or WhatsApp data.
                                            val contact = contacts.find { it.contactId == contactId }
                                                ?: JoinedContact(contactId, lookupKey, name, photoUri).also { contacts += it }

                                            when {
                                                // A StructuredName row sets nameTypeData from DATA1,
                                                // and a later such row overwrites it.
                                                type == ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE ->
                                                    contact.nameTypeData = data1

                                                type == ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE &&
                                                        data1?.isNotEmpty() == true -> {
                                                    // DATA4 is the comparison form when present, else
                                                    // DATA1, and duplicate phones are detected on that
                                                    // form.
                                                    val contactPhone = PhoneNumber(
                                                        isPrimary?.toIntOrNull() != 0,
                                                        data1,
                                                        data4 ?: data1
                                                    )
                                                    // Two rows with the same normalized form become one
                                                    // phone: displays of 11 and 7 characters keep the
                                                    // 11-character one, and the phone is primary if
                                                    // either row was.
                                                    val existingPhone = contact.phones.find {
                                                        it.normalized == contactPhone.normalized
                                                    }
                                                    if (existingPhone != null) {
                                                        // Keep the longer display form and merge the primary flag
                                                        existingPhone.display = if (contactPhone.display.length > existingPhone.display.length)
                                                            contactPhone.display else existingPhone.display
                                                        existingPhone.isDefault = existingPhone.isDefault || contactPhone.isDefault
                                                    } else
                                                        contact.phones += contactPhone

                                                }

                                                // E-mail rows are appended without deduplication, so
                                                // a repeated address appears twice.
                                                type == ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE &&
                                                        data1?.isNotEmpty() == true ->
                                                    contact.email += EmailAddress(isPrimary?.toIntOrNull() != 0, data1)

                                                // The last WhatsApp row wins, and the address suffix
                                                // is removed from DATA1.
                                                type == "vnd.android.cursor.item/vnd.com.whatsapp.profile" &&
                                                        data1?.isNotEmpty() == true ->
                                                    contact.whatsAppNumber = data1.replace("@s.whatsapp.net", "")
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // dropped holds the count before filtering: 10 collected contacts with 2 empty names
            // give importedCount 8 and droppedCount 2.
            val dropped = contacts.size
            contacts.removeAll { it.displayName.isEmpty() }
            val importedCount = contacts.size

            val droppedCount = dropped - importedCount
            if (log.level.ordinal >= 3)
                log.writer.debug(LOG_TAG, "Collected $importedCount database contacts (dropped $droppedCount no-name contacts)")

            // Contact entities are stored under this process's own user serial, read through a
            // UserManager fetched from the context rather than the injected one.
            val me = Process.myUserHandle()
            val userSerial = context.getSystemService(UserManager::class.java)
                .getSerialNumberForUser(me)
            val userSerialString = userSerial.toString(10)
            val mergeRequests = mutableListOf<ContactActions>()
            val aliases = mutableListOf<SearchAlias>()
            val shortcuts = mutableListOf<ShortcutEntity>()
            if (hasContactsPermission) {
                contacts.forEach { contact ->
                    contact.phones.sortWith(phoneSorter)
                    // takeIf turns an empty array into null, so ContactActions and the flags below
                    // see null for a contact without phones or e-mails.
                    val phones = contact.phones.map { it.display }
                        .toTypedArray()
                        .takeIf { it.isNotEmpty() }
                    val normalizedPhones = contact.phones.map { it.normalized }
                        .toTypedArray()
                        .takeIf { it.isNotEmpty() }
                    contact.email.sortWith(emailSorter)
                    val email = contact.email.map { it.address }
                        .toTypedArray()
                        .takeIf { it.isNotEmpty() }
                    val contactUri = Uri.Builder()
                        .scheme("disco")
                        .authority(ContactsContract.AUTHORITY)
                        .appendPath(userSerialString)
                        .appendEncodedPath(ShortcutTypes.contactType)
                        .appendPath(contact.lookupKey)
                        .build().toString()
                    // The intent views the lookup URI built from the contact id and lookup key;
                    // typeData1 and typeData2 keep those two values, which the lookup-key mapping
                    // reads back from stored rows.
                    val contactShortcut = ShortcutEntity(
                        id = contactUri,
                        idHash = contactUri.asciiHash(),
                        groupId = contactUri,
                        type = ShortcutTypes.contactType,
                        userSerial = userSerial,
                        packageName = linkStore.defaultContactsPackage,
                        component = null,
                        isDefault = true,
                        displayLabel = contact.displayName,
                        iconUri = contact.photoUri,
                        intentUri = ContactsContract.Contacts.getLookupUri(contact.contactId, contact.lookupKey)
                            .let { Intent(Intent.ACTION_VIEW, it).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
                            .toUri(Intent.URI_INTENT_SCHEME),
                        typeData1 = contact.lookupKey,
                        typeData2 = contact.contactId.toString(10)
                    )
                    shortcuts.add(contactShortcut)
                    // The actions refer to the contact through its idHash.
                    mergeRequests.add(
                        ContactActions(
                            0L,
                            contactShortcut.idHash,
                            phones,
                            normalizedPhones,
                            email,
                            contact.whatsAppNumber)
                    )
                    // hasSMS comes from a non-empty WhatsApp number; a contact with phones and
                    // e-mail but no WhatsApp number gets 0b101.
                    aliases.addAll(
                        SearchAlias.a(
                            contactShortcut.idHash,
                            SearchAlias.a(),
                            contactShortcut.displayLabel,
                            flags = encodeFlags(
                                hasPhones = phones?.isNotEmpty() == true,
                                hasSMS = contact.whatsAppNumber?.isNotEmpty() == true,
                                hasEmail = email?.isNotEmpty() == true
                            )
                        )
                    )
                }
            }

            // Map every stored contact lookup key to its current lookup key, so that existing
            // contact shortcuts can be matched with the freshly imported ones.
            val lookupKeyMap = HashMap<String, String?>()
            if (hasContactsPermission) {
                if (log.level.ordinal >= 3)
                    log.writer.debug(LOG_TAG, "Creating lookupKey map for existing contacts...")
                var dbReads = 0
                val t1 = System.nanoTime()
                // Each distinct stored contact typeData1 becomes a key. Its value is the same key
                // when a fresh contact carries it, else the key the contacts provider returns for
                // the stored contact id and key, else null.
                lookupKeyMap += db.shortcutBox
                    .query {
                        equal(ShortcutEntitySchema.typeProperty, ShortcutTypes.contactType, QueryBuilder.StringOrder.CASE_SENSITIVE)
                    }
                    .use { it.property(ShortcutEntitySchema.typeData1Property).unique().findStrings() }
                    .map { typeData1 ->
                        // Prefer a freshly imported contact with the same lookup key, otherwise
                        // resolve the key through the contacts provider.
                        var lookupKey: String? = shortcuts
                            .find { it.type == ShortcutTypes.contactType && it.typeData1 == typeData1 }
                            ?.typeData1

                        // Only keys absent from this import cost a database read and a provider
                        // query; dbReads counts them for the log.
                        if (lookupKey == null) {
                            dbReads++
                            val typeData2 = db.shortcutBox.query {
                                equal(ShortcutEntitySchema.typeProperty, ShortcutTypes.contactType, QueryBuilder.StringOrder.CASE_SENSITIVE)
                                equal(ShortcutEntitySchema.typeData1Property, typeData1, QueryBuilder.StringOrder.CASE_SENSITIVE)
                            }
                                .use { it.property(ShortcutEntitySchema.typeData2Property).findString() }
                            // A missing or unparsable stored contact id becomes 0, and the lookup
                            // URI is still built from it together with the key.
                            val contactId = typeData2?.toLongOrNull() ?: 0L
                            val contact = ContactsContract.Contacts
                                .getLookupUri(contactId, typeData1)
                            // Only the first row's LOOKUP_KEY is read; no row or a null cursor
                            // leaves lookupKey null.
                            contentResolver.query(contact, arrayOf(ContactsContract.Contacts.LOOKUP_KEY), null, null, null)
                                ?.use {
                                    if (it.moveToFirst())
                                        lookupKey = if (it.isNull(0)) null else it.getString(0)
                                }
                        }

                        typeData1 to lookupKey
                    }
                val t2 = System.nanoTime()
                val elapsed = t2 - t1
                if (log.level.ordinal >= 3)
                    log.writer.debug(LOG_TAG, "Finished creating lookupKey map after ${dbReads} DB lookups for ${lookupKeyMap.size} lookupKeys (elapsed=${formatDurationMs(elapsed)})")
            }

            if (log.level.ordinal >= 3)
                log.writer.debug(LOG_TAG, "Merging ${shortcuts.size} contact shortcut entities: db.count=${db.shortcutBox.count()}")
            // All contact entities, actions and aliases are written in one transaction, with
            // userModifications carrying the permission state.
            db.store.runInTx(
                ContactMerger(
                    this,
                    shortcuts,
                    lookupKeyMap,
                    userModifications = hasContactsPermission,
                    mergeRequests,
                    aliases
                )
            )
            if (invokeGC)
                Runtime.getRuntime().gc()
            val t2 = System.nanoTime()
            val elapsed = t2 - t0
            if (log.level.ordinal >= 3)
                log.writer.debug(LOG_TAG, "Finished merging ${shortcuts.size} contact shortcut data: DB.count=${db.shortcutBox.count()} (elapsed=${formatDuration(elapsed)})")

        } catch (t: Throwable) {
            // Failures while reading contacts or merging are logged and swallowed, so callers such
            // as onInitialSyncCompleted and refreshTypes carry on normally.
            val log = SearchConfigHolder.config
            if (log.level.ordinal >= 1)
                log.writer.error(LOG_TAG, t)
        }
    }

    /** Notes in the importer's prefs when the shortcuts of [type] were last imported. */
    fun updateTypeUpdatedTimestamp(type: String) =
        flagsLazy.value.prefs.edit().putLong("type_updated_$type", System.currentTimeMillis()).apply()

    /** For one link type. */
    suspend fun refreshContactLinks(link: String) = refreshContactLinks(arrayOf(link))

    suspend fun refreshContactLinks(links: Array<String>) {
        // ContactLinkRefresher runs as a block on Dispatchers.IO; the companion's
        // refreshContactLinks wraps this in runBlocking for callers that cannot suspend.
        withContext(Dispatchers.IO, ContactLinkRefresher(links, this))
    }

    // The sync front end's entry points (SsmlWorkflowAction), each handing on to the task for that job.

    suspend fun onPackageChanged(pkg: String, user: UserHandle, activities: List<Pair<LauncherActivityInfo, String>>) =
        onPackageChanged(pkg, user, activities, { _, _, _ -> })

    /** The package's components, with its launcher shortcuts [ids] built in as each component is imported. */
    suspend fun onPackageChanged(pkg: String, user: UserHandle, activities: List<Pair<LauncherActivityInfo, String>>, ids: List<String?>) =
        onPackageChanged(pkg, user, activities, PackageGroupingFunction(this, pkg, user, launcherShortcuts(pkg, user, ids), 0))

    /**
     * A newly added package is handled exactly like a changed one; the overload with ids does the
     * same.
     */
    suspend fun onPackageAdded(pkg: String, user: UserHandle, activities: List<Pair<LauncherActivityInfo, String>>) =
        onPackageChanged(pkg, user, activities)

    suspend fun onPackageAdded(pkg: String, user: UserHandle, activities: List<Pair<LauncherActivityInfo, String>>, ids: List<String?>) =
        onPackageChanged(pkg, user, activities, ids)

    /** A new profile: the components of every app of [activities] are imported for [user]. */
    suspend fun onProfileAdded(user: UserHandle, activities: List<Pair<LauncherActivityInfo, String>>) =
        ComponentShortcutImporter(this, user, activities) { _, _, _ -> }.run()

    /** As above, with the launcher shortcuts [ids] of those apps grouped into their packages. */
    suspend fun onProfileAdded(user: UserHandle, activities: List<Pair<LauncherActivityInfo, String>>, ids: List<String?>) =
        ComponentShortcutImporter(this, user, activities, PackageGroupingFunction(launcherShortcuts(null, user, ids), activities, this, user)).run()

    /** The launcher's dynamic, manifest and pinned shortcuts of [pkg] (every app when null) among [ids]. */
    private fun launcherShortcuts(pkg: String?, user: UserHandle, ids: List<String?>): List<ShortcutInfo> {
        // The flags request dynamic, manifest and pinned shortcuts; a null package leaves the
        // query unrestricted by package.
        val query = LauncherApps.ShortcutQuery()
            .setPackage(pkg)
            .setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC or LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST or LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED)
        // A null result from getShortcuts counts as empty, and only shortcuts whose id is in ids
        // are kept, so an empty ids list yields nothing.
        return (launcherApps.getShortcuts(query, user) ?: emptyList()).filter { it.id in ids }
    }

    /** Imports the launcher shortcuts [ids] of [pkg] for [user]. */
    fun loadShortcuts(pkg: String, user: UserHandle, ids: List<String?>) =
        PinnedShortcutImporter(this, user, launcherShortcuts(pkg, user, ids), pkg).run()

    /** The launcher shortcuts of one package as entities and aliases, under the name the grouping function calls. */
    internal fun buildShortcutEntities(pkg: String, user: UserHandle, appLabel: String, shortcuts: List<*>,
                                       entities: MutableList<ShortcutEntity>, aliases: MutableList<SearchAlias>) =
        importShortcuts(pkg, user, appLabel, shortcuts.map { it as ShortcutInfo }, entities, aliases)

    /** Drops the stored shortcuts of [pkg] for [user]. */
    fun removePackage(pkg: String, user: UserHandle) {
        // Removes in one call whatever findShortcuts returns for the package and the user's
        // serial, without an explicit transaction.
        val db = dbLazy.value
        db.shortcutBox.remove(db.findShortcuts(pkg, userManager.getSerialNumberForUser(user)))
    }

    /** Drops the shortcuts stored under user serials below [timestamp]. */
    fun removeProfile(timestamp: Long) =
        dbLazy.value.store.runInTx(ShortcutCleanupTask(this, timestamp, 1))

    /** After the first full sync: the contacts are pulled. */
    suspend fun onInitialSyncCompleted() = pullContacts()

    /** Replaces the cached Branch links with [items]. */
    fun importCache(items: Collection<*>) = ImportCacheTask(0, this, items).run()

    /** Replaces the cached search aliases with [items]. */
    fun importCacheFor(items: Collection<*>) = ImportCacheTask(1, this, items).run()

    /** Imports the settings shortcuts. */
    suspend fun importSettings() = SettingsShortcutCoroutine(this, 1).start()

    /**
     * Re-imports the shortcuts of [types]: the app components of every profile (each paired with its
     * app's label) and the contacts.
     */
    suspend fun refreshTypes(types: Array<String>) {
        // App components are re-imported for each profile in turn, each activity paired with its
        // application label as loaded now.
        if (app.search3.ShortcutTypes.appComponent in types)
            for (user in userManager.userProfiles)
                onProfileAdded(user, launcherApps.getActivityList(null, user).map {
                    it to it.applicationInfo.loadLabel(packageManager).toString()
                })
        // Contacts are pulled once if any type is the contact type or passes isContactType.
        if (types.any { it == app.search3.ShortcutTypes.contactType || app.search3.ShortcutTypes.isContactType(it) })
            pullContacts()
    }

    /**
     * Static helpers that let the transaction tasks reach the importer's database, merge and
     * refresh without suspending.
     */
    companion object {
        private const val LOG_TAG = "SSML-Importer"

        /** The importer's database, for the tasks that run inside its transactions. */
        @JvmStatic
        fun getDb(importer: SsmlImporter): SearchDatabase = importer.dbLazy.value

        /**
         * Returns the same database as getDb, under a second name.
         */
        @JvmStatic
        fun databaseOf(importer: SsmlImporter): SearchDatabase = importer.dbLazy.value

        @JvmStatic
        internal fun mergeWithExisting(importer: SsmlImporter, incoming: List<*>, existing: Collection<ShortcutEntity>) =
            importer.mergeWithExisting(incoming as List<ShortcutEntity>, existing)

        /** refreshContactLinks for the tasks that run inside the importer's transactions (not suspending). */
        @JvmStatic
        fun refreshContactLinks(importer: SsmlImporter, links: Array<String>) = kotlinx.coroutines.runBlocking {
            // runBlocking holds the calling thread, including one that is inside a transaction,
            // until the refresh on Dispatchers.IO has finished.
            importer.refreshContactLinks(links)
        }

        /** Packs the available contact actions into a 3-bit value: phone, SMS, e-mail. */
        @JvmStatic
        fun encodeFlags(hasPhones: Boolean, hasSMS: Boolean, hasEmail: Boolean): Int {
            // Cases are tested in order, so the full combination is matched first: phones and
            // WhatsApp without e-mail give 0b110, e-mail alone gives 0b001, and no action at all
            // gives 0.
            return when {
                hasPhones && hasEmail && hasSMS -> 0b111
                hasPhones && hasSMS -> 0b110
                hasPhones && hasEmail -> 0b101
                hasSMS && hasEmail -> 0b100
                hasPhones -> 0b011
                hasSMS -> 0b010
                hasEmail -> 0b001
                else -> 0
            }
        }
    }
}
