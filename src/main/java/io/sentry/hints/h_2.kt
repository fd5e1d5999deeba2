package io.sentry.hints

/**
 * Marks a hint.
 */
interface h_2
