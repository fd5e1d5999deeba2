/*
 * Wraps a write on the vocabulary DAO as a function of the SQLiteConnection. Case 0 inserts or
 * updates the held items, and any other case deletes them. Both go through static
 * VocabularyDao_Impl helpers that also receive the DAO.
 */
package com.mi.appfinder.strategy.local.recall.vocabulay.db;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class VocabularyTaskDispatcher implements Function1 {
   public final int dispatchCase;
   public final VocabularyDao_Impl dao;
   public final List items;

   public VocabularyTaskDispatcher(VocabularyDao_Impl vocabularyDao_Impl, List list, int dispatchCase) {
      this.dispatchCase = dispatchCase;
      this.dao = vocabularyDao_Impl;
      this.items = list;
   }

   @Override
   public final Object invoke(Object obj) {
      switch (this.dispatchCase) {
         case 0:
            return VocabularyDao_Impl.insertOrUpdateItems(this.dao, this.items, (androidx.sqlite.SQLiteConnection) obj);
         default:
            return VocabularyDao_Impl.deleteItems(this.dao, this.items, (androidx.sqlite.SQLiteConnection) obj);
      }
   }
}
