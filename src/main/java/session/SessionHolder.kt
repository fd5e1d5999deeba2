package session

/**
 * The signed-in account of this process, if any. There is no account service here: it holds
 * only what a sign-in has set.
 */
object SessionHolder {
    @JvmStatic
    var current: Any? = null

    @JvmStatic
    fun get(): Any? = current
}
