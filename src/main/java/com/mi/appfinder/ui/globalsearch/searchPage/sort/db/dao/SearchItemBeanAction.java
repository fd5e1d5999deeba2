/*
 * Defers one write of a single SearchItemBean until it is handed a SQLiteConnection.
 * SearchItemDao_Impl builds it with variant 0 in insertOrUpdate(item), which reaches the INSERT OR
 * REPLACE adapter, and with 1 in update(item), which reaches the UPDATE OR ABORT adapter.
 */
package com.mi.appfinder.ui.globalsearch.searchPage.sort.db.dao;

import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.bean.SearchItemBean;

import kotlin.jvm.functions.Function1;
import androidx.sqlite.SQLiteConnection;

public final class SearchItemBeanAction implements Function1 {
	// Selects which DAO operation invoke() runs.
	public final int variant;
	public final SearchItemDao_Impl dao;
	public final SearchItemBean bean;

	public SearchItemBeanAction(SearchItemDao_Impl searchItemDao_Impl, SearchItemBean searchItemBean, int i) {
		this.variant = i;
		this.dao = searchItemDao_Impl;
		this.bean = searchItemBean;
	}

	@Override
	public final Object invoke(Object obj) {
		switch (this.variant) {
			case 0:
				return SearchItemDao_Impl.insertOrUpdateBeanWork(this.dao, this.bean, (SQLiteConnection) obj);
			default:
				return SearchItemDao_Impl.updateWork(this.dao, this.bean, (SQLiteConnection) obj);
		}
	}
}
