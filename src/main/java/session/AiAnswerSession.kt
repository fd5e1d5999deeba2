package session

/**
 * The AI answers session being shown: where it was entered from, when its answer page was shown,
 * and for how long answers were read after the page came back, for the stay reports.
 */
object AiAnswerSession {
    @JvmField
    var source = ""

    @JvmField
    var startTime = 0L

    @JvmField
    var hasStopped = false

    @JvmField
    var resumeTime = 0L

    @JvmField
    var stayDuration = 0L
}
