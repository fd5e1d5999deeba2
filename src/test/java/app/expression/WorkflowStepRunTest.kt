package app.expression

import analytics.bridge.BestMatchClickHandler
import analytics.bridge.RequestCallback
import io.branch.search.internal.BranchSearchCore
import io.branch.search.internal.BranchTestProcess
import io.branch.search.internal.rawsqlite.bundle.WorkflowHolderImpl
import io.branch.search.internal.util.BranchNavigatorHolder
import io.branch.search.ui.BranchContainer
import io.branch.search.ui.BranchEntity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * A workflow definition that the search library registers as its auto-suggest workflow runs the
 * library's own steps on the typed query: the builtin number step gets the query as its evaluated
 * input and lets the suggestion through; when the step fails on its input, the workflow ends
 * with no suggestions.
 */
@RunWith(RobolectricTestRunner::class)
class WorkflowStepRunTest {
    private val d = "$"
    private val workflow = """{"name": "numbers", "jobs": {
        "number": {"use": "builtins/StringToLongAction", "inputs": {"value": "$d{{ workflowInputs.user_query }}"}},
        "containers": {"use": "EntityPojoAction", "needs": ["number"], "inputs": {
            "input": "$d{{ [{type: 'auto_suggestions', entities: [{entityTitle: workflowInputs.user_query, entityType: 'auto_suggestions', entityPrimaryImage: {}, entityLinking: [], validated_linking: true}]}] }}",
            "request": "$d{{ workflowInputs.analytics }}"}}},
        "outputs": {"containers": "$d{{ jobs.containers }}"}}"""

    private fun suggestions(query: String): List<String> {
        var answer: BestMatchClickHandler? = null
        BranchNavigatorHolder.getNavigatorClient()!!.autoSuggestRequest(query).subscribe(object : RequestCallback {
            override fun onResults(result2: BestMatchClickHandler) { answer = result2 }
        })
        BranchTestProcess.await { answer }
        return (answer!!.results as List<*>).flatMap { (it as BranchContainer).content }
            .map { (it as BranchEntity.AutoSuggestion).suggestion.toString() }
    }

    @Test
    fun appStepRunsOnItsEvaluatedInputAndItsFailureEndsTheWorkflow() {
        val server = BranchTestProcess.start(RuntimeEnvironment.getApplication())
        BranchSearchCore.getInstance()!!.workflowProcessor.findWorkflow(mapOf("numbers" to WorkflowHolderImpl(workflow, "AUTO_SUGGEST")))
        assertEquals(listOf("42"), suggestions("42"))
        assertEquals(emptyList<String>(), suggestions("m"))
        server.stop()
    }
}
