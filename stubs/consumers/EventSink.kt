// Stand-in for a library consumer interface (not served): takes each event.
package consumers

fun interface EventSink {
    fun accept(intent: SinkEvent)
}
