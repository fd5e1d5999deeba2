package io.branch.search.internal.local.appUsage

/**
 * Whether the app may read usage stats, and whether that is the device's default or the user's
 * own setting.
 */
enum class AppUsageState { ALLOWED, DEFAULT_ALLOWED, NOT_ALLOWED, DEFAULT_NOT_ALLOWED, UNKNOWN }
