package search.result

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The explicit SerialName stays fixed even if this class is renamed or moved.
 */
@Serializable
@SerialName("io.branch.sdk.workflows.discovery.PseudoImage")
sealed class PseudoImage
