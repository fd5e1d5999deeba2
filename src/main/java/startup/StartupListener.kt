package startup

/**
 * The finder SDK's start listener: the main process's start registers it with the reporters under
 * the SDK init's name.
 */
class StartupListener
