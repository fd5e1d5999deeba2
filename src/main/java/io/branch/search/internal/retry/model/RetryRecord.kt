package io.branch.search.internal.retry.model

/**
 * Fields shared by every record kept for retrying; RetryEntry adds only its url.
 */
internal interface RetryRecord {
    val id: Long
    val createTime: Long
    val state: EntryState
    val crashCount: Int
    val failCount: Int

    data class RetryEntry(
            override val id: Long,
            override val createTime: Long,
            override val state: EntryState,
            val url: String,
            override val crashCount: Int,
            override val failCount: Int
    ) : RetryRecord
}
