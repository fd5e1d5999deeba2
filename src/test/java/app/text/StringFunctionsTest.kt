/*
 * Calls script-library functions directly through their function members, inside runBlocking, with
 * the arguments passed as one list. In the drop case, [1, 1, 2, 1] with isOne gives [2, 1]: the
 * leading ones go while the predicate holds, and the last 1 stays because it comes after 2.
 */
package app.text

import app.convert.CallbackTask
import app.expression.FunctionValue
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StringFunctionsTest {

    @Test
    fun scriptLibraryStringAndHashFunctions() = runBlocking {
        assertEquals("Abc", StringFunctions.toCapitalized.function(listOf("abc")))
        // The predicate gets each element wrapped as its one argument.
        val isOne = FunctionValue { args -> args[0] == 1L }
        assertEquals(listOf(2L, 1L), StringFunctions.drop.function(listOf(listOf(1L, 1L, 2L, 1L), isOne)))
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CallbackTask.md5.function(listOf("abc")))
        // A plain non-empty string such as "x" converts to true.
        assertEquals(true, CallbackTask.toBoolean.function(listOf("x")))
    }
}
