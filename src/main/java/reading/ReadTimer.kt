package reading

/**
 * The reading time of the answer being read: when it started (0 while none runs), whether it was
 * reported, and the time read before a pause.
 */
object ReadTimer {
    @JvmField
    var readStart = 0L

    @JvmField
    var readFlag = false

    @JvmField
    var readOffset = 0L
}
