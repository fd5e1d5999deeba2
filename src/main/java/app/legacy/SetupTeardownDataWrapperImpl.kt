package app.legacy

import app.setup.SetupTeardownDataWrapper

/**
 * Entries of either list may be null.
 */
internal data class SetupTeardownDataWrapperImpl(
    val setup: List<Parser.Expression?>,
    val teardown: List<Parser.Expression?>
): SetupTeardownDataWrapper
