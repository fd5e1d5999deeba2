package app.appset

import android.os.IBinder

/**
 * The bound app set service: calls are transacted on [remote].
 */
class AppSetServiceProxy(@JvmField val remote: IBinder)
