package app.db

import app.cache.base.ConfigTaskCallable

/** The platform SQLiteDatabase's hidden getThreadSession, looked up by reflection on first use; null when absent. */
object SqliteSessionHelper {
    @JvmField
    val threadSessionMethod: Lazy<Any?> = lazy(ConfigTaskCallable(4))
}
