package app.search.config

/** How one priority's uploads are scheduled: the delay, the longest allowed delay and the conditions. */
data class PriorityConfig(val delta: Long, val maxAllowedDelay: Long, val flags: Set<ConfigFlag>)
