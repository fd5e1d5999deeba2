package io.branch.search.internal.sync

import android.content.SharedPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Stores the serial numbers of the users to be synced in shared preferences.
 */
internal class UserSyncStore(private val prefs: SharedPreferences) {

    /**
     * gets list of users ids that we need to sync
     */
    suspend fun getUsers(): List<Long> = withContext(Dispatchers.IO) { loadUsers() }

    /**
     * adds a new user to be synced[or re-synced]
     * @param userSerialNumber user id
     */
    suspend fun addUser(userSerialNumber: Long): Boolean =
        withContext(Dispatchers.IO) {
            val editor = prefs.edit()
            val users = loadUsers()
            // Keeps each serial number once.
            if (!users.contains(userSerialNumber)) {
                users.add(userSerialNumber)
            }
            // [3, 7] is stored as "3:7"; commit is synchronous and returns whether the write
            // succeeded.
            editor.putString(PREFERENCE_KEY, users.joinToString(":") { it.toString() }).commit()
        }

    /**
     * removes a user from syncing
     * @param userSerialNumber user id
     */
    suspend fun removeUser(userSerialNumber: Long): Boolean =
        withContext(Dispatchers.IO) {
            val editor = prefs.edit()
            val users = loadUsers()
            // An absent serial number changes nothing but is still committed.
            users.remove(userSerialNumber)
            editor.putString(PREFERENCE_KEY, users.joinToString(":") { it.toString() }).commit()
        }

    // Stored as the serial numbers joined with ':'
    private suspend fun loadUsers(): MutableList<Long> =
        withContext(Dispatchers.IO) {
            val raw = prefs.getString(PREFERENCE_KEY, "")!!
            // Splitting an empty string yields one empty piece; dropping empties means a missing
            // key gives no users.
            val splits = raw.split(":").filter { it != "" }
            // Any non-numeric piece makes toLong throw.
            splits.map { it.toLong() }.toMutableList()
        }

    companion object {
        private const val PREFERENCE_KEY = "syncing_users"
    }
}
