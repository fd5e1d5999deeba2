/*
 * Converts Rule trees, made of Constant and TrackingStatus leaves joined by OR, AND and NOT, to
 * tagged JSON objects and back. Each serializer writes a "type" tag plus its payload and hands
 * child values to the context. deserialize switches on the tag and recurses through
 * context.deserialize with Rule::class.java, so nested rules come back into this same adapter.
 * Leaf tags match the class names, while the combinators use upper-case words, and both directions
 * must use the same strings.
 */
package io.branch.search.internal.gson

import errors.ElfException
import io.branch.search.internal.BranchConfig
import io.branch.search.internal.control.Rule
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * De/Serializes [Rule]s.
 */
internal class RuleAdapter : JsonListDeserializer<Any> {

    override fun getTargetClass() = Rule::class.java

    /**
     * The explicit Pair type lets serializers for five different subclasses share one list type.
     */
    override fun getElements() = listOf<Pair<Class<*>, JsonSerializer<*>>>(
        Rule.TrackingStatus::class.java to JsonSerializer<Rule.TrackingStatus> { src, _, ctx ->
            JsonObject().apply {
                add("type", JsonPrimitive("TrackingStatus"))
                // The value goes through the context, and deserialize reads it back as
                // BranchConfig.TrackingStatus.
                add("value", ctx.serialize(src.value))
            }
        },
        Rule.Constant::class.java to JsonSerializer<Rule.Constant> { src, _, ctx ->
            JsonObject().apply {
                add("type", JsonPrimitive("Constant"))
                add("value", ctx.serialize(src.value))
            }
        },
        Rule.Or::class.java to JsonSerializer<Rule.Or> { src, _, ctx ->
            JsonObject().apply {
                add("type", JsonPrimitive("OR"))
                // Child rules are written as a JSON array, and deserialize reads it with
                // asJsonArray and maps each member back to a Rule.
                add("rules", ctx.serialize(src.rules))
            }
        },
        Rule.And::class.java to JsonSerializer<Rule.And> { src, _, ctx ->
            JsonObject().apply {
                add("type", JsonPrimitive("AND"))
                add("rules", ctx.serialize(src.rules))
            }
        },
        Rule.Not::class.java to JsonSerializer<Rule.Not> { src, _, ctx ->
            JsonObject().apply {
                add("type", JsonPrimitive("NOT"))
                // NOT holds a single child under "rule", not an array under "rules".
                add("rule", ctx.serialize(src.rule))
            }
        }
    )

    /**
     * For example, a NOT object whose rule is an AND whose rules array holds one Constant with
     * value true gives Not(And([Constant(true)])), and each nested object passes through this
     * method again.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Rule {
        val obj = json.asJsonObject
        // An absent tag gives null here and falls through to the exception below.
        val type = obj["type"]?.asString
        when (type) {
            "TrackingStatus" -> return Rule.TrackingStatus(
                context.deserialize(
                    obj["value"],
                    BranchConfig.TrackingStatus::class.java
                )
            )
            "Constant" -> return Rule.Constant(
                obj["value"].asBoolean
            )
            "OR" -> return Rule.Or(
                obj["rules"].asJsonArray.map { member ->
                    context.deserialize<Rule>(member, Rule::class.java)
                }
            )
            "AND" -> return Rule.And(
                obj["rules"].asJsonArray.map { member ->
                    context.deserialize<Rule>(member, Rule::class.java)
                }
            )
            "NOT" -> return Rule.Not(
                context.deserialize(obj["rule"], Rule::class.java)
            )
        }
        // Reached when no branch returned, with the same error code 18 that the other adapters
        // here use.
        throw ElfException("Unknow " + targetClass.simpleName + " type " + type, 18)
    }
}
