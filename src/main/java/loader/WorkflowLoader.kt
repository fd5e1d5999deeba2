package loader

import app.workflow.dto.WorkflowDefinition
import search.suggest.SearchMode

/**
 * Loads the workflow definitions and names, per trigger, the workflow each trigger starts.
 */
interface WorkflowLoader {
    fun load(): Pair<Map<SearchMode, String>, List<WorkflowDefinition>>
}
