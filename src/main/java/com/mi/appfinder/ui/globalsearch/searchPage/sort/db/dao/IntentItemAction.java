package com.mi.appfinder.ui.globalsearch.searchPage.sort.db.dao;

import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.bean.IntentItemBean;

import kotlin.jvm.functions.Function1;
import androidx.sqlite.SQLiteConnection;

/**
 * Operation object for IntentItemDao_Impl single-bean writes, run with the transaction's
 * connection as its invoke argument.
 */
public final class IntentItemAction implements Function1 {
	// Selects which DAO operation invoke() runs.
	public final int variant;
	public final IntentItemDao_Impl dao;
	public final IntentItemBean bean;

	public IntentItemAction(IntentItemDao_Impl intentItemDao_Impl, IntentItemBean intentItemBean, int i) {
		this.variant = i;
		this.dao = intentItemDao_Impl;
		this.bean = intentItemBean;
	}

	@Override
	public final Object invoke(Object obj) {
		// 0 runs insert-or-update. Any other value runs update.
		switch (this.variant) {
			case 0:
				return IntentItemDao_Impl.insertOrUpdateBeanWork(this.dao, this.bean, (SQLiteConnection) obj);
			default:
				return IntentItemDao_Impl.updateWork(this.dao, this.bean, (SQLiteConnection) obj);
		}
	}
}
