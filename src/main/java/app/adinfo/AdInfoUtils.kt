package app.adinfo

/** The advertising id last read from Play services; empty until a read succeeds. */
object AdInfoUtils {
    @JvmField
    var gaid: String? = ""
}
