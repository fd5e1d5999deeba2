/*
 * Wraps one delete or insert of an IntentItemBean as a Function1 that receives the
 * SQLiteConnection. invoke() forwards the stored DAO and bean, together with that connection, to a
 * static IntentItemDao_Impl method chosen by variant.
 */
package com.mi.appfinder.ui.globalsearch.searchPage.sort.db.dao;

import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.bean.IntentItemBean;

import kotlin.jvm.functions.Function1;
import androidx.sqlite.SQLiteConnection;

public final class IntentItemAction implements Function1 {
	// Selects which DAO operation invoke() runs.
	public final int variant;
	public final IntentItemDao_Impl dao;
	public final IntentItemBean bean;

	/**
	 * The int comes last and becomes variant; the DAO and bean are held until invoke() runs.
	 */
	public IntentItemAction(IntentItemDao_Impl intentItemDao_Impl, IntentItemBean intentItemBean, int i) {
		this.variant = i;
		this.dao = intentItemDao_Impl;
		this.bean = intentItemBean;
	}

	@Override
	public final Object invoke(Object obj) {
		// 0 deletes the bean's row. Any other value inserts or replaces it.
		switch (this.variant) {
			case 0:
				return IntentItemDao_Impl.deleteItemTx(this.dao, this.bean, (SQLiteConnection) obj);
			default:
				return IntentItemDao_Impl.insertItemTx(this.dao, this.bean, (SQLiteConnection) obj);
		}
	}
}
