package app.expression

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorkflowStepRunTest {
    private val at = ExpressionMetadata(1, 1)

    private fun scope(store: WorkflowStore, tracker: EntryBuffer) = WorkflowScope(
        SimpleScope(mapOf("query" to "maps")),
        mapOf("text" to PlusExpression(at, IdentifierExpression(at, "query"), StringExpression(at, "!"))),
        "search", store, SilentLogger, tracker, ExpressionPrinter()
    )

    @Test
    fun registeredStepRunsWithItsEvaluatedInputsAndReportsHowItEnded() = runBlocking {
        val store = WorkflowStore()
        store.register(object : WorkflowStep {
            override val name = "echo"
            override suspend fun execute(context: WorkflowContext): Any? = context.evaluateInput("text")
        })
        val tracker = EntryBuffer()
        val flow = store.findModule("echo").execute(scope(store, tracker))
        assertEquals("maps!", flow.statusJob.await())
        assertEquals(StepOutcome.Completed, (flow.results.await() as RunInfo).status)
        assertEquals(mapOf("text" to "maps!"), tracker.snapshot())

        val failure = IllegalStateException("no network")
        store.register(object : WorkflowStep {
            override val name = "fail"
            override suspend fun execute(context: WorkflowContext): Any? = throw failure
        })
        try {
            store.findModule("fail").execute(scope(store, EntryBuffer()))
            fail()
        } catch (e: ExpressionException) {
            assertSame(failure, e.cause)
            assertEquals(StepOutcome.Error, e.details.status)
        }
    }
}
