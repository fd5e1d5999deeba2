package com.mi.appfinder.strategy.local.recall.vocabulay.db;

import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.dao.SearchCardDao_Impl;
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.dao.SearchItemDao_Impl;

import tc.l_2;

/**
 * Passes two string arguments to one of several DAO queries, chosen by dispatchCase.
 */
public final class DaoCallbackDispatcher implements l_2 {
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
            return VocabularyDao_Impl.queryVocabularyItem(this.firstArg, this.secondArg, (M1.a) obj);
         case 1:
            return SearchCardDao_Impl.runQueryItem(this.firstArg, this.secondArg, (M1.a) obj);
         case 2:
            return SearchCardDao_Impl.runGetClickCounts(this.firstArg, this.secondArg, (M1.a) obj);
         // Every case other than 0 to 2 runs the search item query. The argument must be an M1.a,
         // or the cast throws.
         default:
            return SearchItemDao_Impl.queryItemWork(this.firstArg, this.secondArg, (M1.a) obj);
      }
   }
}
