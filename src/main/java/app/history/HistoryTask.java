/*
 * Function over an open SQLiteConnection that performs one history write, chosen by operation.
 * Operation 0 first looks the History up by keyword in a read-only call, then schedules itself
 * again as operation 1 or 2 in a writable transaction. Operations 1 and 2 act on the connection
 * passed in, through the DAO's insert or update adapter.
 */
package app.history;

import kotlin.Unit;

import androidx.room.util.DBUtil;

import app.settings.DeleteUpdateAdapter;
import app.settings.InsertAdapter;

import com.mi.appfinder.ui.globalsearch.zeroPage.history.History;
import com.mi.appfinder.ui.globalsearch.zeroPage.history.HistoryDataBase_Impl;

import kotlin.jvm.functions.Function1;

import androidx.sqlite.SQLiteConnection;

import tasks.KeyedCallable;

public final class HistoryTask implements Function1 {
    public final int operation;
    public final HistoryDao repository;
    public final History history;

    public HistoryTask(HistoryDao repository, History history, int operation) {
        this.operation = operation;
        this.repository = repository;
        this.history = history;
    }

    // 0: insert or update by keyword, 1: insert, otherwise: update
    @Override
    public final Object invoke(Object obj) {
        int i = this.operation;
        SQLiteConnection connection = (SQLiteConnection) obj;
        switch (i) {
            case 0: {
                HistoryDao dao = this.repository;
                History history = this.history;
                String keyword = history.getKeyword();
                // A null keyword skips all work and still returns Unit.
                if (keyword != null) {
                    KeyedCallable query = new KeyedCallable(keyword, 12);
                    HistoryDataBase_Impl database = (HistoryDataBase_Impl) dao.database;
                    History history2 = (History) DBUtil.performBlocking(database, true, false, query);
                    if (history2 == null) {
                        DBUtil.performBlocking(database, false, true, new HistoryTask(dao, history, 1));
                    } else {
                        // The found row keeps its identity and only takes the new time: with a
                        // stored time of 100 and a new time of 200, that row is updated to 200
                        // instead of a second row being inserted.
                        history2.setTime(history.getTime());
                        DBUtil.performBlocking(database, false, true, new HistoryTask(dao, history2, 2));
                    }
                }
                return Unit.INSTANCE;
            }
            case 1:
                ((InsertAdapter) repository.insertAdapter).insert(connection, history);
                return null;
            default:
                ((DeleteUpdateAdapter) repository.updateAdapter).handle(connection, history);
                return null;
        }
    }
}
