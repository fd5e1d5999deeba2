package app.search5

import core.ContactSink
import core.SearchSession
import lifecycle.ActivityLifecycleHolder
import lifecycle.ContactHandler
import R.ContactSource
import store.ContactStore
import java.io.Serializable

/**
 * ContactMergeTask's kind 1 (a contact store refresh on the lifecycle library's short-named calls), moved whole:
 * nothing in the project creates it. Left out of the build (README).
 */
class ContactMergeTaskLib private constructor(
  val kind: Int,
  val owner: Any?,
  val newContacts: Any?,
  val usageHashes: Serializable?,
  val keepExisting: Boolean,
  val contactActions: Any?,
  val newAliases: Any?
) : Runnable {

  constructor(
    owner: ActivityLifecycleHolder,
    source: ContactSource,
    target: SearchSession?,
    store: ContactStore,
    sink: ContactSink,
    keepExisting: Boolean
  ) : this(1, owner, source, sink, keepExisting, target, store)

  override fun run() {
    val self = this
    when (kind) {
      else -> {
        val holder = self.owner as ActivityLifecycleHolder
        val target = self.contactActions as SearchSession?
        // Only applies while the holder still points at the same target.
        if (target === holder.currentTarget()) {
          holder.contacts = (self.newContacts as ContactSource).buildContacts(target, true)
          val handler = (self.newAliases as ContactStore).retrieve(ContactStore.HANDLER_KEY) as ContactHandler?
          handler!!.update(holder.contacts, self.usageHashes as ContactSink, self.keepExisting)
          holder.refresh()
        }
      }
    }
  }
}
