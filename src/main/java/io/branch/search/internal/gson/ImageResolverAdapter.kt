/*
 * Maps the two ImageResolver singletons to and from a JSON object that holds only a "type" tag.
 * DefaultResolver is written as "FromApp" and EmptyResolver as "FromLink", and deserialize maps
 * those tags back to the same objects, so a round trip returns the same instance. Any other tag,
 * or a missing one, raises ElfException with code 18.
 */
package io.branch.search.internal.gson

import errors.ElfException
import io.branch.search.internal.ui.ImageResolver
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * De/Serializes [ImageResolver]s.
 */
internal class ImageResolverAdapter : JsonListDeserializer<Any> {

    override fun getTargetClass() = ImageResolver::class.java

    override fun getElements() = listOf(
        ImageResolver.DefaultResolver::class.java to JsonSerializer<ImageResolver.DefaultResolver> { _, _, _ ->
            JsonObject().apply {
                // src is ignored because the tag alone identifies the resolver.
                add("type", JsonPrimitive("FromApp"))
            }
        },
        ImageResolver.EmptyResolver::class.java to JsonSerializer<ImageResolver.EmptyResolver> { _, _, _ ->
            JsonObject().apply {
                add("type", JsonPrimitive("FromLink"))
            }
        }
    )

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ImageResolver {
        // For example, an object with type "FromLink" returns EmptyResolver, and any other members
        // of that object are ignored.
        val type = json.asJsonObject.getMemberOrNull("type")?.asString
        return when (type) {
            "FromApp" -> ImageResolver.DefaultResolver
            "FromLink" -> ImageResolver.EmptyResolver
            else -> throw ElfException("Unknow " + targetClass.simpleName + " type " + type, 18)
        }
    }
}
