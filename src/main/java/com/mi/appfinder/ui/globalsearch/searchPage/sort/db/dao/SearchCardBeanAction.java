/*
 * Packs a SearchCardDao_Impl, a SearchCardBean and a variant into a Function1 whose invoke() casts
 * its argument to SQLiteConnection. It then runs one per-bean write: variant 0 runs the
 * insert-or-update work, and any other value runs the update work.
 */
package com.mi.appfinder.ui.globalsearch.searchPage.sort.db.dao;

import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.bean.SearchCardBean;

import kotlin.jvm.functions.Function1;
import androidx.sqlite.SQLiteConnection;

public final class SearchCardBeanAction implements Function1 {
	// Selects which DAO operation invoke() runs.
	public final int variant;
	public final SearchCardDao_Impl dao;
	public final SearchCardBean bean;

	public SearchCardBeanAction(SearchCardDao_Impl searchCardDao_Impl, SearchCardBean searchCardBean, int i) {
		this.variant = i;
		this.dao = searchCardDao_Impl;
		this.bean = searchCardBean;
	}

	@Override
	public final Object invoke(Object obj) {
		switch (this.variant) {
			case 0:
				return SearchCardDao_Impl.insertOrUpdateBeanWork(this.dao, this.bean, (SQLiteConnection) obj);
			default:
				return SearchCardDao_Impl.updateWork(this.dao, this.bean, (SQLiteConnection) obj);
		}
	}
}
