/*
 * Defers a write over a list of SearchItemBean until it is handed a SQLiteConnection.
 * SearchItemDao_Impl passes variant 0 from insertOrUpdate(list), which inserts or replaces each
 * bean, and 1 from deleteSearchItems, which deletes each bean by uniqueId and source.
 */
package com.mi.appfinder.ui.globalsearch.searchPage.sort.db.dao;

import java.util.List;

import kotlin.jvm.functions.Function1;
import androidx.sqlite.SQLiteConnection;

public final class SearchItemListAction implements Function1 {
	// Selects which DAO operation invoke() runs.
	public final int variant;
	public final SearchItemDao_Impl dao;
	public final List list;

	public SearchItemListAction(SearchItemDao_Impl searchItemDao_Impl, List list, int i) {
		this.variant = i;
		this.dao = searchItemDao_Impl;
		this.list = list;
	}

	@Override
	public final Object invoke(Object obj) {
		switch (this.variant) {
			case 0:
				return SearchItemDao_Impl.insertOrUpdateListWork(this.dao, this.list, (SQLiteConnection) obj);
			default:
				return SearchItemDao_Impl.deleteSearchItemsWork(this.dao, this.list, (SQLiteConnection) obj);
		}
	}
}
