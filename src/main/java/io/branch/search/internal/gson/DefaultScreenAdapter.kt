/*
 * Converts the Default skeleton layout to and from JSON tagged with "type": "Default". getElements
 * pairs the Default subclass with a serializer that writes the tag plus containers and adLogic
 * through the Gson context. deserialize reads the same three keys back, so both sides must keep
 * the same key names.
 */
package io.branch.search.internal.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import errors.ElfException
import io.branch.search.internal.ui.Container
import io.branch.search.internal.ui.ImageKey
import io.branch.search.internal.ui.SkeletonLayout
import java.lang.reflect.Type

internal class DefaultScreenAdapter : JsonListDeserializer<SkeletonLayout> {
    override fun getTargetClass(): Class<*> = SkeletonLayout::class.java
    override fun getElements(): List<Pair<Class<out SkeletonLayout>, JsonSerializer<out SkeletonLayout>>> = listOf(
        Pair(SkeletonLayout.Default::class.java, JsonSerializer<SkeletonLayout.Default> { data, _, context ->
            val result = JsonObject()
            result.add("type", JsonPrimitive("Default"))
            result.add("containers", context.serialize(data.containers))
            result.add("adLogic", context.serialize(data.adLogic))
            result
        })
    )

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): SkeletonLayout {
        val jsonObject = json.asJsonObject
        val type = jsonObject.getMemberOrNull("type")?.asString
        // Any other tag is rejected, including a missing one, where type is null and the message
        // ends in "type null".
        if (type != "Default") {
            throw ElfException("Unknow " + targetClass.simpleName + " type " + type, 18)
        }
        // Each array entry is handed back to Gson as a Container, so the adapters registered for
        // Container decide its shape; a missing "containers" key fails here with an exception.
        val elements = jsonObject["containers"].asJsonArray.map {
            context.deserialize<Container>(it, Container::class.java)
        }
        val logic = context.deserialize<ImageKey>(jsonObject["adLogic"], ImageKey::class.java)
        return SkeletonLayout.Default(elements, logic)
    }
}
