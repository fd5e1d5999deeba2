package io.branch.search.internal.cache

import android.net.Uri

/**
 * What an [IntentWrap]'s intent resolves by; equal keys resolve alike, so [ResolveCache] keys on it.
 */
internal data class IntentKey(
    val action: String? = null,
    val packageName: String? = null,
    val data: Uri? = null,
    val type: String? = null,
    val category: String? = null,
    val className: String? = null,
    val uri: String? = null
)
