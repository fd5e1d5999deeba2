/*
 * Adapts a database read to a one-argument function. The constructor fixes two string arguments
 * and a case number. invoke receives the open SQLiteConnection and routes it, with those strings,
 * to one static query helper of the vocabulary, search card or search item DAO.
 */
package com.mi.appfinder.strategy.local.recall.vocabulay.db;

import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.dao.SearchCardDao_Impl;
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.dao.SearchItemDao_Impl;

import androidx.sqlite.SQLiteConnection;

import kotlin.jvm.functions.Function1;

public final class DaoCallbackDispatcher implements Function1 {
   /**
    * Fixed at construction. It picks which DAO query every call to invoke runs.
    */
   public final int dispatchCase;
   public final String firstArg;
   public final String secondArg;

   public DaoCallbackDispatcher(String str, String str2, int dispatchCase) {
      this.dispatchCase = dispatchCase;
      this.firstArg = str;
      this.secondArg = str2;
   }

   @Override
   public final Object invoke(Object obj) {
      switch (this.dispatchCase) {
         case 0:
            return VocabularyDao_Impl.queryVocabularyItem(this.firstArg, this.secondArg, (SQLiteConnection) obj);
         case 1:
            return SearchCardDao_Impl.runQueryItem(this.firstArg, this.secondArg, (SQLiteConnection) obj);
         case 2:
            return SearchCardDao_Impl.runGetClickCounts(this.firstArg, this.secondArg, (SQLiteConnection) obj);
         case 4:
            // The sum queries take a single string, so secondArg is not passed for cases 4 and 5.
            return SearchItemDao_Impl.querySUMClickCountByTypeWork(this.firstArg, (SQLiteConnection) obj);
         case 5:
            return SearchItemDao_Impl.querySUMExposureCountByTypeWork(this.firstArg, (SQLiteConnection) obj);
         // Every other case runs the search item query. The argument must be a SQLiteConnection,
         // or the cast throws.
         default:
            return SearchItemDao_Impl.queryItemWork(this.firstArg, this.secondArg, (SQLiteConnection) obj);
      }
   }
}
