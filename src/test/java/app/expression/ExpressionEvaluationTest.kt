/*
 * Builds expression trees by hand from the node constructors and evaluates them against
 * SimpleScope maps, checking operator results, a lambda call, logging through a try node, and a
 * function's optional and mistyped arguments. Every node shares one position, and all but the
 * logging case share one context with a silent logger, so each result depends only on the tree and
 * its scope. Failures are checked by catching EvaluationException and matching either its message
 * or its cause's message.
 */
package app.expression

import app.collections.FirstOrNull
import app.error.EvaluationException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExpressionEvaluationTest {
    /**
     * One position shared by every node built in these tests.
     */
    private val at = ExpressionMetadata(1, 1)
    private val context = ExpressionContext(SilentLogger, ExpressionPrinter())
    /**
     * Shorthand for a variable reference, which evaluation resolves by name in the scope passed to
     * evaluate.
     */
    private fun id(name: String) = IdentifierExpression(at, name)

    @Test
    fun evaluatesOperatorsLambdasAndReportsBadOperands() = runBlocking {
        // x * 2 + 1 > 6 && !(name == "")
        val condition = AndExpression(
            at,
            GtExpression(at, PlusExpression(at, MultiExpression(at, id("x"), LongExpression(at, 2)), LongExpression(at, 1)), LongExpression(at, 6)),
            NotExpression(at, EqExpression(at, id("name"), StringExpression(at, ""))),
        )
        // With x = 3, 3 * 2 + 1 = 7 is above 6, and name is "app" rather than empty, so the
        // conjunction is true.
        assertEquals(true, condition.evaluate(context, SimpleScope(mapOf("x" to 3L, "name" to "app"))))
        // With x = 2, 2 * 2 + 1 = 5 is not above 6, so the result is false whatever name holds.
        assertEquals(false, condition.evaluate(context, SimpleScope(mapOf("x" to 2L, "name" to "app"))))

        // (a) -> a + step called with [41]: the body sees its argument and the enclosing scope's step
        val call = CallExpression(at, LambdaExpression(at, listOf("a"), PlusExpression(at, id("a"), id("step"))), ListExpression(at, listOf(LongExpression(at, 41))))
        // The single list element 41 binds to a and step comes from the outer scope as 1, so 41 +
        // 1 = 42.
        assertEquals(42L, call.evaluate(context, SimpleScope(mapOf("step" to 1L))))

        try {
            // Subtracting a Long from a String has no defined operation, so evaluation must throw,
            // and fail() catches the case where it returns instead.
            MinusExpression(at, StringExpression(at, "a"), LongExpression(at, 1)).evaluate(context, SimpleScope(emptyMap()))
            fail()
        } catch (e: EvaluationException) {
            // The message names the operator and then the left and right operand types, in that
            // order.
            assertTrue(e.message!!.contains("'-' is not valid operator for String and Long"))
        }
    }

    @Test
    fun loggerWritesOnlyTheLevelsItsLevelLetsThrough() = runBlocking {
        // Records each line the logger actually hands to the writer, prefixed by the level method
        // that received it, so the test can count them.
        val written = mutableListOf<String>()
        val writer = object : LogWriter {
            override fun error(message: String) { written += "E $message" }
            override fun error(message: String, e: Throwable) { written += "E $message" }
            override fun debug(message: String) { written += "D $message" }
            override fun info(message: String) { written += "I $message" }
        }
        val infoLogger = object : ExpressionLogger {
            override val level = LogLevel.INFO
            override val writer = writer
        }
        // try { n.size } catch 7 with n = 1: the lookup of n is logged at debug, the failure at info.
        val tryExpression = TryExpression(at, MemberAccessExpression(at, id("n"), "size"), LongExpression(at, 7))
        // n is the Long 1 and its size access fails, so the catch branch yields 7.
        assertEquals(7L, tryExpression.evaluate(ExpressionContext(infoLogger, ExpressionPrinter()), SimpleScope(mapOf("n" to 1L))))
        // Only one line survives, because the debug record of the n lookup is dropped at the INFO
        // level.
        assertEquals(1, written.size)
        assertTrue(written[0].startsWith("I Expression: try caught"))
    }

    @Test
    fun functionsTakeTheirOptionalArgumentsAndRejectWrongTypes() = runBlocking {
        // firstOrNull reaches expressions as a FunctionValue wrapping FirstOrNull, and items is
        // the list [3, 4].
        val scope = SimpleScope(mapOf("firstOrNull" to FunctionValue(::FirstOrNull), "items" to listOf(3L, 4L)))
        fun call(vararg args: Expression) = CallExpression(at, id("firstOrNull"), ListExpression(at, args.toList()))
        // firstOrNull(items, (x) -> x > 3), then without the optional predicate
        val above3 = LambdaExpression(at, listOf("x"), GtExpression(at, id("x"), LongExpression(at, 3)))
        // With the predicate x > 3, 3 is skipped and 4 is the first match.
        assertEquals(4L, call(id("items"), above3).evaluate(context, scope))
        // Without the predicate, the first element, 3, comes back.
        assertEquals(3L, call(id("items")).evaluate(context, scope))
        try {
            // Passing the string "items" instead of the list makes argument 0 a String, which the
            // function rejects.
            call(StringExpression(at, "items")).evaluate(context, scope)
            fail()
        } catch (e: EvaluationException) {
            // The type error arrives wrapped: the EvaluationException's cause carries the message
            // naming the type and the argument index.
            assertTrue(e.cause!!.message!!.startsWith("unexpected type(String) received for argument(0)"))
        }
    }
}
