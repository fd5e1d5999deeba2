package com.mi.appfinder.ui.globalsearch.vocabulary

import com.mi.appfinder.common.annotation.KeepAll

/**
 * The vocabulary server's answer to a query: for each vocabulary type, where to download it or the
 * patch to apply, and its new md5.
 */
@KeepAll
class VocabularyResult {
    var list: List<Vocabulary>? = null
}

@KeepAll
class Vocabulary {
    var type: String? = null
    var downloadUrl: String? = null
    var patch: String? = null
    var md5: String? = null
}

/** A vocabulary patch: the words to add and to remove. */
@KeepAll
class VocabularyIncrement {
    var add: MutableList<Word>? = null
    var remove: MutableList<Word>? = null
}

/** One query word and the words it is rewritten to. */
@KeepAll
class Word {
    var original_word: String? = null
    var rewritten_words: List<String> = emptyList()
}
