package com.mi.appfinder.strategy.local.recall.vocabulay.db

import com.mi.appfinder.strategy.local.recall.vocabulay.db.bean.VocabularyBean

/**
 * The vocabulary table: rows are unique per origin word and type.
 */
interface VocabularyDao {
    /** Inserts the words, replacing a stored row of the same origin word and type. */
    fun insertVocabulary(vocabularyBeans: List<VocabularyBean>)

    /** Deletes every word of the type. */
    fun clearDB(type: String)

    fun getAllVocabulary(): List<VocabularyBean>

    /** The words of the type. */
    fun getCommonVocabulary(type: String): List<VocabularyBean>

    /** The rows of the type for one origin word. */
    fun getVocabulary(type: String, ow: String): List<VocabularyBean>

    fun deleteItems(vocabularyBeans: List<VocabularyBean>)
}
