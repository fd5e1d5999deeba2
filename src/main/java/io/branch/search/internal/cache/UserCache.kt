/*
 * Maps user serial numbers and user handles to the same cached entry, rebuilt from UserManager's
 * profile list. Both maps are filled and cleared together inside the synchronized refresh, so
 * lookups see a consistent pair. The construction also performs the first refresh. A single
 * process-wide instance is created lazily from the context stored by initAndGet, which must run
 * before the first instance() call or the lateinit context throws.
 */
package io.branch.search.internal.cache

import android.content.Context
import android.os.Process
import android.os.UserHandle
import android.os.UserManager

/**
 * A simple cache for user handles <-> serial ids, and other user-related information.
 */
internal class UserCache private constructor(private val context: Context) {

    data class UserCacheEntity(
        val userHandle: UserHandle,
        val userSerial: Long,
        val isQuietModeEnabled: Boolean
    )

    /**
     * The !! throws during construction if UserManager is unavailable.
     */
    private val userManager = context.getSystemService(UserManager::class.java)!!
    private val serialToEntry = mutableMapOf<Long, UserCacheEntity>()
    private val handleToEntry = mutableMapOf<UserHandle, UserCacheEntity>()

    init {
        refresh()
    }

    @Synchronized fun findUserHandle(serial: Long): UserHandle? {
        return serialToEntry[serial]?.userHandle
    }

    @Synchronized fun findSerial(userHandle: UserHandle): Long? {
        return handleToEntry[userHandle]?.userSerial
    }

    @Synchronized fun findEntry(userHandle: UserHandle): UserCacheEntity? {
        return handleToEntry[userHandle]
    }

    /**
     * Not updated by later refreshes. It falls back to 0 if this process's handle is missing at
     * first access.
     */
    val currentSerial by lazy {
        // computed once, on first access
        findSerial(Process.myUserHandle()) ?: 0L
    }

    @Synchronized fun getUsers(): List<UserHandle> {
        return handleToEntry.keys.toList()
    }

    /**
     * Both maps are cleared before they are refilled. If userProfiles returns null, both maps stay
     * empty.
     */
    @Synchronized fun refresh() {
        val profiles = userManager.userProfiles
        serialToEntry.clear()
        handleToEntry.clear()
        profiles?.map { user ->
            val entity = UserCacheEntity(
                userHandle = user,
                userSerial = userManager.getSerialNumberForUser(user),
                isQuietModeEnabled = userManager.isQuietModeEnabled(user)
            )
            entity
        }?.forEach {
            serialToEntry[it.userSerial] = it
            handleToEntry[it.userHandle] = it
        }
    }

    companion object {

        /**
         * The context is captured only on first evaluation. Later initAndGet calls with another
         * context return the same instance.
         */
        private val instanceHolder = lazy { UserCache(context) }
        private lateinit var context: Context

        fun instance(): UserCache = instanceHolder.value

        @JvmStatic
        fun initAndGet(context: Context): UserCache {
            this.context = context
            return instance()
        }
    }
}
