/*
 * Supplies Room's hooks for the history database: an empty converter list for HistoryDao, no auto
 * migrations or migration specs, and an invalidation tracker and a clear over the one table
 * history_info. Opening goes through RoomOpenHelper, and historyDao builds a single HistoryDao on
 * first call and returns that same one afterwards.
 */
package com.mi.appfinder.ui.globalsearch.zeroPage.history;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;

import app.history.HistoryDao;
import app.settings.RoomOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The history database as Room builds it by name: history_info, opened through RoomOpenHelper.
 */
public final class HistoryDataBase_Impl extends HistoryDataBase {
    public volatile HistoryDao dao;

    @Override
    public final Map getRequiredTypeConverters() {
        HashMap hashMap = new HashMap();
        hashMap.put(HistoryDao.class, Collections.emptyList());
        return hashMap;
    }

    @Override
    public final Set getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override
    public final List getAutoMigrations(Map map) {
        return new ArrayList();
    }

    @Override
    public final HistoryDao historyDao() {
        // The volatile read lets later calls skip the lock once the dao exists. The second null
        // check under the lock keeps two threads that both saw null from each building a dao.
        if (this.dao != null) {
            return this.dao;
        }
        synchronized (this) {
            if (this.dao == null) {
                this.dao = new HistoryDao(this);
            }
            return this.dao;
        }
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "history_info");
    }

    @Override
    public final RoomOpenDelegate createOpenDelegate() {
        return new RoomOpenHelper(this);
    }

    @Override
    public final void clearAllTables() {
        performClear(false, "history_info");
    }
}
