package Ra

import android.os.UserHandle

/**
 * An installed app as one entity opens it: its package name under a user.
 */
class UserPackage(@JvmField val packageName: String, @JvmField val userHandle: UserHandle?)
