package io.branch.search.internal.health

/**
 * Whether the installed apps may be listed as a fallback: not while the disk is full, as the
 * listing records its requests on it.
 */
internal fun HealthMonitor.canListApps(): Boolean = !isRunning()
