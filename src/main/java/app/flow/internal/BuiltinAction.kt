/*
 * Runs one of ten builtin workflow steps, picked by the integer actionKind, and reports a matching
 * builtin path through name. Each branch of execute pulls its own arguments from the
 * WorkflowContext: most use callFunction with an argument name, some use resolveName to get an
 * unevaluated expression, and the echo kinds use evaluateScript. The timeout kind runs another
 * module in a fresh WorkflowScope under a time limit. The statement kind evaluates map literals in
 * order and gathers their keys into a local map. Any kind outside 0 to 8 takes the map patch
 * branch in both execute and name, so the two stay in agreement.
 */
package app.flow.internal

import app.expression.Expression
import app.expression.ExpressionContext
import app.expression.ExpressionException
import app.expression.ListExpression
import app.expression.MapExpression
import app.expression.MapLiteralExpression
import app.expression.NestedScope
import app.expression.SimpleScope
import app.expression.WorkflowContext
import app.expression.WorkflowScope
import app.expression.WorkflowStep
import java.util.regex.Pattern
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

// actionKind selects which builtin action this instance runs; see name for the mapping.
internal class BuiltinAction(val actionKind: Int) : WorkflowStep, app.expression.BuiltinComponent {
    /**
     * Returns the single result of the chosen kind; argument problems surface as
     * IllegalArgumentException or as cast and parse exceptions thrown from here.
     */
    override suspend fun execute(context: WorkflowContext): Any? {
        val variables = context
        return when (actionKind) {
            3 -> {
                val inputValue = variables.evaluateScript()
                // A script result that is not a map fails here with ClassCastException.
                val inputMap = inputValue as Map<*, *>
                // An empty map yields null; otherwise the value under the first key in the map's
                // iteration order, so for a map iterating as {a=1, b=2} the result is 1.
                when (inputMap.size) {
                    0 -> {
                        null
                    }

                    1 -> {
                        inputMap[inputMap.keys.first()]
                    }

                    else -> {
                        inputMap[inputMap.keys.first()]
                    }
                }
            }

            2 -> {
                variables.evaluateScript()
            }

            1 -> {
                val timeMs = variables.callFunction("delay")
                // Only a Long counts as a duration: an Int or anything else becomes null, which
                // waits zero milliseconds and returns null.
                val timeLongMs = timeMs as? Long
                delay(timeLongMs ?: 0)
                timeLongMs
            }

            8 -> {
                // The timeout must already be a Long; an Int result is treated the same as null
                // and rejected.
                val timeout = variables.callFunction("timeout") as? Long
                if (timeout == null) {
                    throw IllegalArgumentException("Required argument 'timeout' returned null")
                }
                val workflowId = variables.callFunction("workflow") as? String
                if (workflowId == null) {
                    throw IllegalArgumentException("Required argument 'workflow' returned null")
                }
                // Inputs are taken as the raw map literal, not an evaluated value, and its value
                // is handed to the nested scope along with the caller's variables, modules,
                // logger, functions and printer.
                val inputs = variables.resolveName("inputs") as? MapLiteralExpression
                if (inputs == null) {
                    throw IllegalArgumentException(
                        "Required argument 'inputs' has wrong expression of " + MapLiteralExpression::class.simpleName
                    )
                }
                val availableScripts = variables.modules
                val module = availableScripts.findModule(workflowId)
                val nestedContext = WorkflowScope(
                    variables.variables,
                    inputs.value,
                    variables.scriptName,
                    variables.modules,
                    variables.logger,
                    variables.functions,
                    variables.printer
                )
                // A timeout, also when wrapped in an ExpressionException, yields a failed status.
                runCatching {
                    // The limit is in milliseconds. If the module returns a non-map, the cast
                    // throws ClassCastException inside runCatching, and the else branch below
                    // rethrows it.
                    withTimeout(timeout) {
                        module.execute(nestedContext)
                    } as Map<String, Any?>
                }.fold(
                    { it },
                    { exception ->
                        when (exception) {
                            is ExpressionException -> {
                                // An ExpressionException with no cause is rethrown as is, and one
                                // with a non-timeout cause is unwrapped so the caller sees the
                                // cause itself.
                                val cause = exception.cause
                                if (cause == null) {
                                    throw exception
                                }
                                if (cause is TimeoutCancellationException) {
                                    mapOf("status" to "failed")
                                } else {
                                    throw cause
                                }
                            }

                            is TimeoutCancellationException -> {
                                mapOf("status" to "failed")
                            }

                            else -> {
                                throw exception
                            }
                        }
                    }
                )
            }

            7 -> {
                val string = variables.callFunction("value")
                if (string is String) {
                    // "42" gives 42L, while text that is not a whole number such as "4x" throws
                    // NumberFormatException.
                    string.toLong()
                } else {
                    throw IllegalArgumentException("Value ($string) must be a String")
                }
            }

            4 -> {
                val map = variables.callFunction("map") as? Map<String, Any?>
                val key = variables.callFunction("key") as? String
                // A missing map, a missing key or a key that is not a String gives null rather
                // than an error.
                if (map != null && key != null) {
                    map[key]
                } else {
                    null
                }
            }

            5 -> {
                val statements = variables.resolveName("statements") as? ListExpression
                if (statements == null) {
                    throw IllegalArgumentException(
                        "Required argument 'statements' has wrong expression of " + ListExpression::class.simpleName
                    )
                }
                // The output expression is optional; null here selects the plain accumulated map
                // as the result.
                val output = variables.resolveName("output") as Expression?
                val mutableScope = mutableMapOf<String, Any?>()
                val availableFunctions = variables.functions
                // Elements that are not MapLiteralExpression are skipped, and the element index names
                // each statement. Each statement is evaluated against a copy of the keys produced
                // so far, so it cannot change mutableScope directly. Keys from later statements
                // overwrite earlier ones.
                statements.value.filterIsInstance<MapLiteralExpression>().forEachIndexed { index, statementExpression ->
                    val scope = NestedScope(
                        SimpleScope(HashMap(mutableScope)),
                        variables.variables
                    )
                    // Each statement is named by its position among the kept literals, so the
                    // second one is "1", and it sees the keys gathered so far together with the
                    // workflow variables.
                    val statement =
                        MapExpression(
                            availableFunctions,
                            index.toString(),
                            statementExpression
                        ).evaluate(
                            ExpressionContext(
                                variables.logger,
                                variables.printer
                            ),
                            scope
                        )
                    // Non-map results add nothing, and keys are stored as strings. For statements
                    // {a: 1} then {b: a}, the second sees a=1 and the result is {a=1, b=1}.
                    if (statement is Map<*, *>) {
                        statement.forEach { (mapKey, mapValue) ->
                            mutableScope[mapKey.toString()] = mapValue
                        }
                    }
                }
                // With an output expression, the result is that expression evaluated as "outputs"
                // against the final gathered keys, not the keys themselves.
                if (output == null) {
                    mutableScope
                } else {
                    MapExpression(availableFunctions, "outputs", output).evaluate(
                        ExpressionContext(
                            variables.logger,
                            variables.printer
                        ),
                        NestedScope(SimpleScope(HashMap(mutableScope)), variables.variables)
                    )
                }
            }

            6 -> {
                val map = variables.callFunction("string")
                val map1 = variables.callFunction("pattern")
                val map2 = variables.callFunction("replace")
                // Uses Java regex replaceAll, so "a-b" with pattern "-" and replacement "_" gives
                // "a_b". If any of the three is not a String, the first argument comes back
                // unchanged, even when it is null.
                if (map is String && map1 is String && map2 is String) {
                    Pattern.compile(map1).matcher(map).replaceAll(map2)
                } else {
                    map
                }
            }

            0 -> {
                // A list [null, 3, 4] gives 3. A non-list, an empty list or an all-null list gives
                // null.
                val map = variables.callFunction("values")
                (map as? List<*>)?.filterNotNull()?.firstOrNull()
            }

            else -> {
                val map = variables.callFunction("map") as? Map<String, Any?>
                if (map == null) {
                    throw IllegalArgumentException("Required argument 'map' returned null")
                }
                val patch = variables.callFunction("patch") as? Map<String, Any?>
                if (patch == null) {
                    throw IllegalArgumentException("Required argument 'patch' returned null")
                }
                // A wrong type for an optional argument falls back to its default: no spread keys
                // and both flags false.
                val spread = variables.callFunction("spread") as? List<String> ?: emptyList()
                val deleteNulls = variables.callFunction("deleteNulls") as? Boolean ?: false
                val includeNotInMap = variables.callFunction("includeNotInMap") as? Boolean ?: false
                buildMap<String, Any?> {
                    // Rules per original key: a key missing from patch is kept; a null patch value
                    // with deleteNulls drops it; a map patch value for a spread key is merged in
                    // place of the key; anything else replaces the value. For map {a=1, b=2, c=3},
                    // patch {b=null, c={x=9}}, deleteNulls and spread [c], the result is {a=1,
                    // x=9}.
                    map.forEach { (mapKey, mapValue) ->
                        val patchValue = patch[mapKey]
                        when {
                            !patch.containsKey(mapKey) -> {
                                set(mapKey, mapValue)
                            }

                            deleteNulls && patchValue == null -> {
                            }

                            mapKey in spread && patchValue is Map<*, *> -> {
                                // Spread entries are written in iteration order, so they can
                                // overwrite keys set earlier and be overwritten by keys handled
                                // later.
                                putAll(patchValue as Map<String, Any?>)
                            }

                            else -> {
                                set(mapKey, patchValue)
                            }
                        }
                    }
                    // Only with includeNotInMap do patch keys that the result does not yet hold
                    // get added.
                    if (includeNotInMap) {
                        patch.forEach { (mapKey, mapValue) ->
                            when {
                                // Such a key was already dropped in the first pass, and this case
                                // keeps it from coming back as a null entry.
                                deleteNulls && mapValue == null && map.containsKey(mapKey) -> {
                                }

                                // Keys already in the result, whether kept from map or produced by
                                // a spread, are never overwritten in this pass.
                                !containsKey(mapKey) -> {
                                    if (mapKey in spread && mapValue is Map<*, *>) {
                                        putAll(mapValue as Map<String, Any?>)
                                    } else {
                                        set(mapKey, mapValue)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the same integer mapping as execute, and any value outside 0 to 8 reports the map patch
     * path, matching execute's else branch.
     */
    override val name: String
        get() = when (actionKind) {
            0 -> {
                "builtins/CoalesceAction"
            }

            1 -> {
                "builtins/DelayAction"
            }

            2 -> {
                "builtins/EchoAction"
            }

            3 -> {
                "builtins/EchoSingularAction"
            }

            4 -> {
                "builtins/MapGetAction"
            }

            5 -> {
                "builtins/StatementAction"
            }

            6 -> {
                "builtins/StringReplaceAction"
            }

            7 -> {
                "builtins/StringToLongAction"
            }

            8 -> {
                "builtins/TimeoutAction"
            }

            else -> "builtins/MapPatchAction"
        }
}
