/*
 * Converts the TextSource variants to and from JSON objects tagged by a "type" string. getElements
 * gives each subclass its own serializer, and deserialize switches on the same tag, so the mapping
 * must stay symmetric: Constant to "Constant", Template to "Template", Unset to "AppName", Ignored
 * to "LinkTitle" and Missing to "LinkDescription". The three tag-only variants carry no other
 * fields and come back as the same singleton objects.
 */
package io.branch.search.internal.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import errors.ElfException
import io.branch.search.internal.ui.TextSource
import java.lang.reflect.Type

internal class TextElementAdapter : JsonListDeserializer<TextSource> {
    override fun getTargetClass(): Class<*> = TextSource::class.java
    override fun getElements(): List<Pair<Class<out TextSource>, JsonSerializer<out TextSource>>> = listOf(
        Pair(TextSource.Constant::class.java, JsonSerializer<TextSource.Constant> { data, _, _ ->
            val result = JsonObject()
            result.add("type", JsonPrimitive("Constant"))
            result.add("value", JsonPrimitive(data.value))
            result
        }),
        Pair(TextSource.Template::class.java, JsonSerializer<TextSource.Template> { data, _, context ->
            val result = JsonObject()
            result.add("type", JsonPrimitive("Template"))
            result.add("template", JsonPrimitive(data.template))
            // The wrapped field is itself a TextSource, so the context routes it back through this
            // adapter and templates can nest to any depth.
            result.add("field", context.serialize(data.field))
            result
        }),
        Pair(TextSource.Unset::class.java, JsonSerializer<TextSource.Unset> { _, _, _ ->
            val result = JsonObject()
            result.add("type", JsonPrimitive("AppName"))
            result
        }),
        Pair(TextSource.Ignored::class.java, JsonSerializer<TextSource.Ignored> { _, _, _ ->
            val result = JsonObject()
            result.add("type", JsonPrimitive("LinkTitle"))
            result
        }),
        Pair(TextSource.Missing::class.java, JsonSerializer<TextSource.Missing> { _, _, _ ->
            val result = JsonObject()
            result.add("type", JsonPrimitive("LinkDescription"))
            result
        })
    )

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): TextSource {
        val jsonObject = json.asJsonObject
        val type = jsonObject.getMemberOrNull("type")?.asString
        return when (type) {
            "Template" -> {
                val template = jsonObject["template"].asString
                val element = jsonObject["field"]
                // This is a recursive call on the nested object; for example, a field of
                // {"type":"AppName"} yields Template(template, Unset).
                val inner = context.deserialize<TextSource>(element, TextSource::class.java)
                TextSource.Template(template, inner)
            }
            "Constant" -> {
                val value = jsonObject["value"].asString
                TextSource.Constant(value)
            }
            "LinkDescription" -> TextSource.Missing
            "LinkTitle" -> TextSource.Ignored
            "AppName" -> TextSource.Unset
            else -> throw ElfException("Unknow " + targetClass.simpleName + " type " + type, 18)
        }
    }
}
