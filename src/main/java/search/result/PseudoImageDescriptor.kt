package search.result

import kotlinx.serialization.KSerializer
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The explicit SerialName stays fixed even if this class is renamed or moved.
 */
@Serializable
@SerialName("io.branch.sdk.workflows.discovery.PseudoImage")
sealed class PseudoImage : ContactConstants()

/**
 * Builds the serializer of the image types, which picks each value's own class.
 */
object PseudoImageDescriptor {
    @JvmField
    val INITIALIZER: () -> KSerializer<PseudoImage> = { PolymorphicSerializer(PseudoImage::class) }
}
