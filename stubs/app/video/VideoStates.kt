// Stand-in for CameraX's video source states (CameraX is not served): the text of a state number
// for the Recorder's log lines.
package app.video

object VideoStates {
    @JvmStatic
    fun describe(state: Int): String = "SourceState($state)"
}
