/*
 * Room database over three entity tables, with one abstract DAO accessor per entity that Room
 * implements in generated code. Changing an entity's schema needs a higher version than 5 and a
 * migration, or a destructive fallback on the builder, or Room rejects the existing database when
 * it opens.
 */
package com.mi.appfinder.ui.globalsearch.searchPage.sort.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.bean.IntentItemBean;
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.bean.SearchCardBean;
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.bean.SearchItemBean;

import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.dao.IntentItemDao;
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.dao.SearchCardDao;
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.dao.SearchItemDao;

@Database(entities = {SearchItemBean.class, SearchCardBean.class, IntentItemBean.class}, version = 5)
public abstract class SearchItemDataBase extends RoomDatabase {
    public abstract IntentItemDao intentItemDao();

    public abstract SearchCardDao searchCardDao();

    public abstract SearchItemDao searchItemDao();
}
