package app.ad

/** An ad slot of a list: what it carries (payload) and its position (extra). */
open class SerializingBuffer {
    @JvmField var payload: Any? = null
    @JvmField var extra: Int = 0
}
