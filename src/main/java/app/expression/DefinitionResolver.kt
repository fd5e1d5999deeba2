/*
 * Resolves a workflow reference named by another workflow and makes sure an action for it exists
 * in the context's ActionRegistry. A name must be either one of the known keys or an already
 * registered action, or evaluation fails. A known but unregistered name is built from its stored
 * WorkflowDefinition into a WorkflowSpec of DagNode jobs, wrapped in an ExpressionEngine and
 * registered under that name.
 */
package app.expression

import app.zennorex.PropertyBuffer
import app.error.EvaluationException
import app.reader.ContentReader
import app.search.expression.TaggedHolder
import app.util4.parseExpression
import app.workflow.dto.WorkflowDefinition
import app.workflow.ref.WorkflowRef
import kotlinx.serialization.json.JsonPrimitive

class DefinitionResolver(
    private val keys: HashSet<String>,
    private val context: PropertyBuffer,
    private val source: WorkflowRef,
    private val definitions: HashMap<String, WorkflowDefinition>
) : (WorkflowRef) -> Unit {

    override fun invoke(use: WorkflowRef) {

        // A name counts as resolvable if it is a known key or a registered action; if it is
        // neither, the error names both the missing reference and the referring workflow.
        if (use.name !in keys && (context.config as ActionRegistry).actions[use.name] == null) {
            throw EvaluationException("missing " + use.name + " for " + source.name)
        }

        if (use.name !in keys) {
            return
        }

        // Once a name is registered, later calls return here, so each definition is built only
        // until its action exists.
        if ((context.config as ActionRegistry).actions[use.name] != null) {
            return
        }

        // Build and register the definition since it is known but not registered yet
        val defn = definitions[use.name] ?: return
        val imports = (defn.imports?.toSet() ?: emptySet())

        val c = (context.config as ActionRegistry)
        // The new workflow sees only registered actions whose names appear in its imports; null
        // imports give it none.
        val inputs = MapWorkflowProvider(c.actions.filterKeys { it in imports })

        val jobs = HashMap<String, DagNode>()

        for ((key, info) in defn.jobs) {
            val inputMaps = info.inputs
                ?.mapValues { context.convertJsonElement(it.value) }

            // This holds the reverse of needs: the jobs that wait on this one, in the iteration
            // order of defn.jobs. For example, if job test needs build, then build's set gets
            // test.
            val needs = LinkedHashSet<String>()
            for ((innerKey, innerValue) in defn.jobs) {
                if (innerKey != key && innerValue.needs?.contains(key) == true) {
                    needs.add(innerKey)
                }
            }

            val i = context.nameIndex as TaggedHolder
            jobs[key] = DagNode(
                key,
                info.ifCondition?.parseExpression(i),
                c.resolve(info.use),
                inputMaps ?: emptyMap(),
                info.output?.parseExpression(i),
                info.needs,
                info.inspection?.parseExpression(i),
                needs,
                context.convertJsonElement(info.allowFailure ?: JsonPrimitive(false))
            )
        }

        val data = WorkflowSpec(
            name = defn.name,
            input = inputs,
            steps = (context.properties as VariableStore).values,
            job = jobs,
            outputs = defn.outputs?.let { context.convertJsonElement(it) }
        )

        c.actions[use.name] =
            ExpressionEngine(DefinedWorkflowStep(
                data,
                context.names as io.branch.search.internal.workflow.e_2,
                context.reader as ContentReader
            ))
    }
}
