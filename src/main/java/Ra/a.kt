package Ra

import android.os.UserHandle

/**
 * An installed app as one entity opens it: its package name (a) under a user.
 */
class a(@JvmField val a: String, @JvmField val userHandle: UserHandle?)
