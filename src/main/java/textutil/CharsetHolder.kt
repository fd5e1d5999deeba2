package textutil

/** The charset the PCC channel encodes its payloads in. */
object CharsetHolder {
    @JvmField
    val DEFAULT = Charsets.UTF_8
}
