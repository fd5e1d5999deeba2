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
internal class RuleAdapter : JsonListDeserializer {

    override val targetClass = Rule::class.java

    /**
     * Tags here differ from the class names ("TrackingStatus", "OR", ...); deserialize must use
     * the same strings.
     */
    override val elements = listOf<Pair<Class<*>, JsonSerializer<*>>>(
        Rule.TrackingStatusRule::class.java to JsonSerializer<Rule.TrackingStatusRule> { src, _, ctx ->
            JsonObject().apply {
                add("type", JsonPrimitive("TrackingStatus"))
                add("value", ctx.serialize(src.status))
            }
        },
        Rule.ConstantRule::class.java to JsonSerializer<Rule.ConstantRule> { src, _, ctx ->
            JsonObject().apply {
                add("type", JsonPrimitive("Constant"))
                add("value", ctx.serialize(src.value))
            }
        },
        Rule.OrRule::class.java to JsonSerializer<Rule.OrRule> { src, _, ctx ->
            JsonObject().apply {
                add("type", JsonPrimitive("OR"))
                // Child rules are serialized through the context, which dispatches each one back
                // to these serializers by runtime class. Any nesting depth works.
                add("rules", ctx.serialize(src.rules))
            }
        },
        Rule.AndRule::class.java to JsonSerializer<Rule.AndRule> { src, _, ctx ->
            JsonObject().apply {
                add("type", JsonPrimitive("AND"))
                add("rules", ctx.serialize(src.rules))
            }
        },
        Rule.NotRule::class.java to JsonSerializer<Rule.NotRule> { src, _, ctx ->
            JsonObject().apply {
                add("type", JsonPrimitive("NOT"))
                // NOT holds a single "rule" object, not a "rules" array like OR and AND.
                add("rule", ctx.serialize(src.rule))
            }
        }
    )

    /**
     * Nested rules are read through context with Rule::class.java, which re-enters this method, so
     * recursion depth follows the input's nesting.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Rule {
        val obj = json.asJsonObject
        // An absent "type" gives null and reaches the throw. An empty "rules" array yields an
        // OR/AND with an empty list.
        val type = obj["type"]?.asString
        when (type) {
            "TrackingStatus" -> return Rule.TrackingStatusRule(
                context.deserialize(
                    obj["value"],
                    BranchConfig.TrackingStatus::class.java
                )
            )
            "Constant" -> return Rule.ConstantRule(
                obj["value"].asBoolean
            )
            "OR" -> return Rule.OrRule(
                obj["rules"].asJsonArray.map { member ->
                    context.deserialize<Rule>(member, Rule::class.java)
                }
            )
            "AND" -> return Rule.AndRule(
                obj["rules"].asJsonArray.map { member ->
                    context.deserialize<Rule>(member, Rule::class.java)
                }
            )
            "NOT" -> return Rule.NotRule(
                context.deserialize(obj["rule"], Rule::class.java)
            )
        }
        throw ElfException("Unknow " + targetClass.simpleName + " type " + type, 18)
    }
}
