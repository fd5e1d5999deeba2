/*
 * Holds setup and teardown lists of nullable SuggestItem entries, exposed as a SuggestRequest.
 */
package app.legacy

import search.suggest.SuggestItem
import search.suggest.SuggestRequest as SetupTeardownDataWrapper

internal data class SetupTeardownDataWrapperImpl(
    val setup: List<SuggestItem?>,
    val teardown: List<SuggestItem?>
): SetupTeardownDataWrapper
