package app.history;

import androidx.room.Room;

import app.finder.startup.AppContext;

import com.mi.appfinder.ui.globalsearch.zeroPage.history.HistoryDataBase;

/**
 * The search history database, opened on first use.
 */
public final class HistoryDatabaseHolder {
    public static final HistoryDataBase instance =
            Room.databaseBuilder(AppContext.application, HistoryDataBase.class, "search_history.db").build();
}
