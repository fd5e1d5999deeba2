/*
 * Merges newly pulled contact shortcuts with the stored ones and brings dependent data in line. It
 * reads every stored contact-type shortcut and merges it with the new ones, collecting the
 * old-to-new id hash pairs the merge reports. Then it saves the merged contacts, swaps in the new
 * contact actions, and stores the new aliases. Last, it rewrites the usage records whose id hash
 * prefix changed. Both public constructors set kind 0, the only case run handles; the second
 * copies its lists and map first.
 */
package app.search5

import android.support.v4.media.session.d_2
import app.search3.ShortcutTypes
import io.branch.search.sesame_lite.internal.SearchAlias
import io.branch.search.sesame_lite.internal.ShortcutEntity
import io.branch.search.sesame_lite.internal.ContactActions
import java.io.Serializable

/**
 * The fields are typed Any? and cast back in run, which is sound only because the public
 * constructors always supply these types.
 */
internal class ContactMergeTask private constructor(
  val kind: Int,
  val owner: Any?,
  val newContacts: Any?,
  val usageHashes: Serializable?,
  val keepExisting: Boolean,
  val contactActions: Any?,
  val newAliases: Any?
) : Runnable {
  constructor(
    owner: SsmlImporter,
    newContacts: ArrayList<ShortcutEntity>,
    usageHashes: HashMap<String, String>,
    keepExisting: Boolean,
    contactActions: ArrayList<ContactActions>,
    newAliases: ArrayList<SearchAlias>
  ) : this(0, owner, newContacts, usageHashes, keepExisting, contactActions, newAliases)

  /** The importer's contact merge with the lists pullContacts builds (usage hashes: the lookup key map). */
  constructor(
    owner: SsmlImporter,
    newContacts: List<ShortcutEntity>,
    lookupKeys: Map<String, String?>,
    userModifications: Boolean,
    contactActions: List<ContactActions>,
    newAliases: List<SearchAlias>
  ) : this(0, owner, ArrayList(newContacts), HashMap(lookupKeys), userModifications, ArrayList(contactActions), ArrayList(newAliases))

  @Suppress("UNCHECKED_CAST")
  override fun run() {
    // Inside owner.run, this refers to the importer, so self keeps access to the task's own
    // fields.
    val self = this
    when (kind) {
      0 -> (owner as SsmlImporter).run {
        val newContacts = self.newContacts as ArrayList<ShortcutEntity>
        val contactActions = self.contactActions as ArrayList<ContactActions>
        val newAliases = self.newAliases as ArrayList<SearchAlias>
        val usageIdHashes = self.usageHashes as HashMap<String, String>

        if (SearchConfigHolder.config.level.ordinal >= 3) {
          SearchConfigHolder.config.writer.debug("SSML-Importer", "    pulling old contacts...")
        }
        val existingContacts = dbLazy.value.shortcutBox.query()
          .equal(ShortcutEntitySchema.typeProperty, ShortcutTypes.contactType, io.objectbox.query.QueryBuilder.StringOrder.CASE_SENSITIVE)
          .build()
          .use { it.find() }

        if (SearchConfigHolder.config.level.ordinal >= 3) {
          SearchConfigHolder.config.writer.debug("SSML-Importer", "    calling merge for old and new contacts...")
        }
        // The merge fills this map with old id hash keys and new id hash values; the usage
        // migration below reads it that way.
        val changedIdHashes = HashMap<String, String>()
        val contacts = mergeShortcutEntities(
          newContacts = newContacts,
          existing = existingContacts,
          usageIdHashes = usageIdHashes,
          outChangedIdHashes = changedIdHashes
        )

        // This return comes before any write, so contacts, contact actions, aliases and usage all
        // stay as they were.
        if ((newContacts.isEmpty() && self.keepExisting) || contacts.isEmpty()) {
          return
        }

        if (SearchConfigHolder.config.level.ordinal >= 3) {
          SearchConfigHolder.config.writer.debug("SSML-Importer", "    inserting ${contacts.size} merged contacts...")
        }
        dbLazy.value.shortcutBox.put(contacts)

        if (SearchConfigHolder.config.level.ordinal >= 3) {
          SearchConfigHolder.config.writer.debug("SSML-Importer", "    replacing ${contactActions.size} contact actions...")
        }
        // Every stored contact action is cleared before the put, so the new list replaces them
        // rather than adding to them.
        dbLazy.value.contactActionsBox.removeAll()
        dbLazy.value.contactActionsBox.put(contactActions)

        if (SearchConfigHolder.config.level.ordinal >= 3) {
          SearchConfigHolder.config.writer.debug("SSML-Importer", "    upserting ${newAliases.size} new aliases...")
        }
        d_2.storeSearchAliases(dbLazy.value.searchAliasBox, newAliases)

        changedIdHashes.entries.removeAll(Predicates.entryEquals)
        if (SearchConfigHolder.config.level.ordinal >= 3) {
          SearchConfigHolder.config.writer.debug(
            "SSML-Importer",
            "    migrating usage for ${changedIdHashes.size} changed ID hashes"
          )
        }
        if (!changedIdHashes.isEmpty()) {
          val usageQuery = dbLazy.value.usageBox.query()
          // or() goes between conditions and never before the first, so each old hash adds one
          // condition.
          for ((index, oldHash) in changedIdHashes.keys.withIndex()) {
            if (index > 0) {
              usageQuery.or()
            }
            usageQuery.equal(ShortcutUsageSchema.idHashProperty, oldHash, io.objectbox.query.QueryBuilder.StringOrder.CASE_SENSITIVE)
          }
          // One query fetches usage for all changed hashes at once instead of once per hash.
          val usageEntities = usageQuery.build().use { it.find() }
          for (usage in usageEntities) {
            val oldId = usage.idHash
            // The prefix before the first '/' is the old hash, and an id without '/' is used
            // whole; "abc/7" with abc mapped to xyz becomes "xyz/7".
            val oldHash = usage.idHash.substringBefore('/')
            val replacement = changedIdHashes[oldHash] ?: continue
            // replace ignores case and replaces every occurrence of the old hash in the id, not
            // just the prefix.
            val newId = oldId.replace(oldHash, replacement, true)
            if (SearchConfigHolder.config.level.ordinal >= 3) {
              SearchConfigHolder.config.writer.debug("SSML-Importer", "     -- replacing $oldId ==> $newId")
            }
            usage.idHash = newId
          }

          // Every fetched entity is written back, including those the loop skipped with continue,
          // which stay unchanged.
          dbLazy.value.usageBox.put(usageEntities)
        }
      }
    }
  }
}
