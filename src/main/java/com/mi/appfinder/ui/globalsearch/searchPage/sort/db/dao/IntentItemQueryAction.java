package com.mi.appfinder.ui.globalsearch.searchPage.sort.db.dao;

import java.util.List;

import kotlin.jvm.functions.Function1;
import androidx.sqlite.SQLiteConnection;

/**
 * Operation object for the two IntentItemDao_Impl item queries. All five query arguments are
 * passed through unchanged.
 */
public final class IntentItemQueryAction implements Function1 {
	// Selects which DAO operation invoke() runs.
	public final int variant;
	public final String firstText;
	public final List items;
	public final int firstNumber;
	public final String secondText;
	public final int secondNumber;

	public IntentItemQueryAction(String str, List list, int i, String str2, int i2, int i3) {
		this.variant = i3;
		this.firstText = str;
		this.items = list;
		this.firstNumber = i;
		this.secondText = str2;
		this.secondNumber = i2;
	}

	@Override
	public final Object invoke(Object obj) {
		// 0 selects queryLinkClickCountTx and any other value queryClickCountsMapTx. The argument must
		// be a SQLiteConnection, or the cast throws.
		switch (this.variant) {
			case 0:
				return IntentItemDao_Impl.queryLinkClickCountTx(this.firstText, this.items, this.firstNumber, this.secondText, this.secondNumber, (SQLiteConnection) obj);
			default:
				return IntentItemDao_Impl.queryClickCountsMapTx(this.firstText, this.items, this.firstNumber, this.secondText, this.secondNumber, (SQLiteConnection) obj);
		}
	}
}
