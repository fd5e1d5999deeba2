package tracking

/** The zero page's default click action (ZeroPageListAdapter.defaultAction) until the page sets its own: does nothing. */
class TrackingLambda(val kind: Int) : () -> Any? {
    override fun invoke(): Any? = Unit
}
