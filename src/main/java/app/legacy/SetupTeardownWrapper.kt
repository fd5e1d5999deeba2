package app.legacy

import search.suggest.SuggestRequest

/**
 * The setup rows (run before the query) and teardown rows (run after it) of an explicit SQL
 * action, each list in its run order.
 */
class SetupTeardownWrapper(
    val setup: List<SetupTeardownRowWrapper>,
    val teardown: List<SetupTeardownRowWrapper>
) : SuggestRequest
