/*
 * Packs a SearchCardDao_Impl and a list of cards into a Function1 that takes a SQLiteConnection.
 * invoke() picks one of three list writes by variant: 0 inserts or updates, 1 deletes, and any
 * other value updates the listed cards.
 */
package com.mi.appfinder.ui.globalsearch.searchPage.sort.db.dao;

import java.util.List;

import kotlin.jvm.functions.Function1;
import androidx.sqlite.SQLiteConnection;

public final class SearchCardListAction implements Function1 {
	// Selects which DAO operation invoke() runs.
	public final int variant;
	public final SearchCardDao_Impl dao;
	public final List list;

	public SearchCardListAction(SearchCardDao_Impl searchCardDao_Impl, List list, int i) {
		this.variant = i;
		this.dao = searchCardDao_Impl;
		this.list = list;
	}

	@Override
	public final Object invoke(Object obj) {
		switch (this.variant) {
			case 0:
				return SearchCardDao_Impl.insertOrUpdateListWork(this.dao, this.list, (SQLiteConnection) obj);
			case 1:
				return SearchCardDao_Impl.deleteSearchCardsWork(this.dao, this.list, (SQLiteConnection) obj);
			default:
				return SearchCardDao_Impl.updateListWork(this.dao, this.list, (SQLiteConnection) obj);
		}
	}
}
