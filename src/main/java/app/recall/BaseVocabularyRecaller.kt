package app.recall

/**
 * Recalls the words of a vocabulary row: its rewritten words, which VocabularyRequestApi stores
 * joined with ",".
 */
class BaseVocabularyRecaller {
    /** The words of [text] in order; mode 0 is the plain rewritten-word list. */
    fun recall(mode: Int, text: String): List<String> = text.split(",").filter { it.isNotEmpty() }

    companion object {
        private val instance = BaseVocabularyRecaller()

        @JvmStatic
        fun getInstance(): BaseVocabularyRecaller = instance
    }
}
