/*
 * Runs a named workflow once for each element of a list or channel, as the builtin loop step.
 * execute checks `list`, and buildContext reads the other inputs. createSource turns the items
 * into a flow of results according to mode and order. The collect setting then gathers that flow
 * into a list or copies it into a channel. Every single run goes through runWithContext.
 */
package app.flow.internal

import app.error.EvaluationException
import app.expression.EntryBuffer
import app.expression.MapLiteralExpression
import app.expression.NestedScope
import app.expression.SimpleScope
import app.expression.WorkflowContext
import app.expression.WorkflowScope
import app.expression.WorkflowStep
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.toList

class LoopActionHandler : WorkflowStep, app.expression.BuiltinComponent {
    override val name: String
        get() = "builtins/LoopAction"

    /**
     * Only a List or a ReceiveChannel is accepted; a missing input or any other type throws before
     * any other input is read.
     */
    override suspend fun execute(q: WorkflowContext): Any? {
        val list = q.input("list")

        val source: Flow<Any?>
        // Stays 1 for a channel, whose length is unknown; a 3-item list sets it to 3, which
        // becomes the buffer size for input-order map.
        var size = 1
        if (list is List<*>) {
            size = list.size
            source = list.asFlow()
        } else if (list is ReceiveChannel<*>) {
            source = list.consumeAsFlow()
        } else {
            throw EvaluationException("missing required input `list` as Iterative")
        }

        val context = buildContext(q)
        val sourceFlow = createSource(source, context, size)
        // With for-each, sourceFlow is null, so await-all yields null and emit yields an empty,
        // closed channel.
        return when (context.collect) {
            BeanTaskCallable.AWAIT_ALL -> sourceFlow?.toList()
            BeanTaskCallable.EMIT -> {
                val channel = Channel<Any?>(Channel.UNLIMITED)
                coroutineScope {
                    // send never suspends on the unlimited channel, and the channel is returned
                    // already filled and closed.
                    sourceFlow?.collect { channel.send(it) }
                    channel.close()
                }
                channel
            }
        }
    }

    private suspend fun createSource(items: Flow<Any?>, context: LoopActionContext, size: Int): Flow<Any?>? {
        return when (context.mode) {
            AdResultListener.MAP -> when (context.order) {
                // buffer lets the source run ahead by up to size items, while map still runs one
                // workflow at a time and keeps results in input order.
                ShowCallbackTask.INPUT_ORDER -> items.buffer(size).map { context.runWithContext(it) }
                ShowCallbackTask.RESULT_ORDER -> {
                    // results are handed over in the order they finish
                    val channel = Channel<Any?>(Channel.UNLIMITED)
                    coroutineScope {
                        val pending = ArrayList<Deferred<Any?>>()
                        // The emitter starts one async run per item and only stores its Deferred;
                        // each finished run sends its result to the channel, so the channel holds
                        // results in completion order.
                        items.collect(LoopActionEmitter().also {
                            it.upstream = FlowCollector { job -> pending.add(job) }
                            it.scope = this
                            it.channel = channel
                            it.handler = this@LoopActionHandler
                            it.context = context
                        })
                        // The returned flow starts only after every run has finished; a failing
                        // run cancels the scope's other runs and is rethrown.
                        pending.awaitAll()
                        channel.close()
                    }
                    channel.consumeAsFlow()
                }
            }
            // Keeps an item only when its run returns Boolean true; null or non-Boolean results
            // drop it.
            AdResultListener.FILTER -> items.filter { context.runWithContext(it) as? Boolean ?: false }
            AdResultListener.FOR_EACH -> {
                // Runs every item eagerly, one at a time, for its side effects; null tells execute
                // there are no results.
                items.onEach { context.runWithContext(it) }.collect()
                null
            }
        }
    }

    /**
     * Runs the loop's workflow once, with [item] and the loop context bound as inputs.
     */
    suspend fun LoopActionContext.runWithContext(item: Any?): Any? {
        // Each run gets a new trace buffer.
        return scope.let { variableContext ->
            val values = HashMap<String, Any>()
            // The map holds only non-null values, so a null item or a null context gets no
            // binding.
            if (item != null) {
                values["item"] = item
            }
            if (context != null) {
                values["context"] = context
            }
            val inputsScope = SimpleScope(values)
            val inputs = template?.value ?: emptyMap()
            // Each run gets its own trace buffer.
            val request = WorkflowScope(
                NestedScope(inputsScope, variableContext),
                inputs,
                requestId ?: "",
                workflowRegistry,
                logger,
                EntryBuffer(),
                printer,
            )
            // Suspends until the workflow's sink completes and returns its value as this item's
            // result.
            workflow.execute(request).sink.await()
        }
    }

    /**
     * Only `workflow` is required; `template` comes from the step's arguments rather than its
     * inputs, and is null unless it is a map literal.
     */
    private suspend fun buildContext(z0: WorkflowContext): LoopActionContext {
        val workflowName = z0.input("workflow") as? String
            ?: throw EvaluationException("missing required input `workflow` as String")
        val context = z0.input("context")
        val template = z0.argument("template") as? MapLiteralExpression
        return LoopActionContext(
            workflow = z0.modules.findModule(workflowName),
            scope = z0.variables,
            workflowRegistry = z0.modules,
            requestId = z0.scriptName,
            context = context,
            template = template,
            collect = z0.parseCollect(),
            mode = z0.parseMode(),
            order = z0.parseOrder(),
            logger = z0.logger,
            tracker = z0.functions,
            printer = z0.printer,
        )
    }

    /**
     * A missing or non-string value falls back to the default, and any other string throws;
     * parseMode and parseCollect work the same way.
     */
    private suspend fun WorkflowContext.parseOrder(): ShowCallbackTask {
        val order = input("order") as? String ?: "input-order"
        return if (order == "input-order") ShowCallbackTask.INPUT_ORDER
        else if (order == "result-order") ShowCallbackTask.RESULT_ORDER
        else throw IllegalArgumentException("order must be either input-order and result-order")
    }

    private suspend fun WorkflowContext.parseMode(): AdResultListener {
        val mode = input("mode") as? String ?: "map"
        return when (mode) {
            "map" -> AdResultListener.MAP
            "filter" -> AdResultListener.FILTER
            "for-each" -> AdResultListener.FOR_EACH
            else -> throw IllegalArgumentException("LoopMode must be one of (map, filter, for-each)")
        }
    }

    private suspend fun WorkflowContext.parseCollect(): BeanTaskCallable {
        val order = input("collect") as? String ?: "await-all"
        return if (order == "await-all") BeanTaskCallable.AWAIT_ALL
        else if (order == "emit") BeanTaskCallable.EMIT
        else throw IllegalArgumentException("Collect must be one of (await-all, emit)")
    }
}
