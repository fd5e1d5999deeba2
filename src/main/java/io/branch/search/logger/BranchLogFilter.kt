package io.branch.search.logger

import io.branch.search.internal.logger.LogAccessPolicy
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serializable filter holding the policy for unspecified tags and a tag set, read from the keys
 * unspecifiedTags and _tags.
 */
@Serializable
internal class BranchLogFilter(
    @SerialName("unspecifiedTags") val action: LogAccessPolicy,
    @SerialName("_tags") val tags: Set<String>
)
