package app.filter

/** A test on one zero-page row, as the zero page's list filters run it. */
interface ItemFilter : Function1<Any?, Boolean>
