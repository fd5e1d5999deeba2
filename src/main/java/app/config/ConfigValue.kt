package app.config

/**
 * A setting the debug options screen shows; app.debug2.DebugOptionImpl is the one kind.
 */
interface ConfigValue
