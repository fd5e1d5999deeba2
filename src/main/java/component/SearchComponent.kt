package component

import api.result.SearchService
import app.expression.WorkflowStep
import app.flow.internal.WorkflowAction

/** The engine step that runs the local search, search-more and zero-state queries. */
fun SearchComponent(delegate: SearchService): WorkflowStep = WorkflowAction(delegate, 9)
