package app.search.score

/**
 * One item's score, the target it matched, and whether that match came from the vocabulary.
 */
data class ItemScoreResult(
    val score: Double,      // 该数据项的分数
    val target: String,     // 匹配的 target
    val isVocabularyMatch: Boolean  // 是否为词汇表匹配
)
