package app.flags

/** The one-character codes consent settings are stored under: '0' denied, '1' granted. */
object ConsentCodes {
    @JvmStatic
    fun fromChar(code: Char): ConsentStatus = when (code) {
        '0' -> ConsentStatus.DENIED
        '1' -> ConsentStatus.GRANTED
        else -> ConsentStatus.UNINITIALIZED
    }
}
