/*
 * Carries one long, typically a time cutoff, to one of three deleteExpired paths. Variant 0 goes
 * to IntentItemDao_Impl, 1 goes to SearchCardDao_Impl, and any other value goes to
 * SearchItemDao_Impl.
 */
package com.mi.appfinder.ui.globalsearch.searchPage.sort.db.dao;

import kotlin.jvm.functions.Function1;
import androidx.sqlite.SQLiteConnection;

public final class LongArgAction implements Function1 {
	// Selects which DAO operation invoke() runs.
	public final int variant;
	public final long value;

	public LongArgAction(long j, int i) {
		this.variant = i;
		this.value = j;
	}

	@Override
	public final Object invoke(Object obj) {
		switch (this.variant) {
			case 0:
				return IntentItemDao_Impl.deleteExpiredTx(this.value, (SQLiteConnection) obj);
			case 1:
				return SearchCardDao_Impl.deleteExpiredWork(this.value, (SQLiteConnection) obj);
			// SearchItemDao_Impl.deleteExpired passes 2, which lands in this default branch.
			default:
				return SearchItemDao_Impl.deleteExpiredWork(this.value, (SQLiteConnection) obj);
		}
	}
}
