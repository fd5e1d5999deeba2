/*
 * Room database implementation with one table, vocabulary. createOpenDelegate gives Room the
 * schema version and hashes, the SQL that creates the table and its two indexes and drops it
 * again, and a check that compares the live table with the expected layout. The invalidation
 * tracker observes only vocabulary. vocabularyDao lazily builds one VocabularyDao_Impl that all
 * callers then share. The dispatcher classes in this package run that DAO's query and write bodies
 * against a connection.
 */
package com.mi.appfinder.strategy.local.recall.vocabulay.db;

import ads_mobile_sdk.MessageBuilders;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLiteConnection;

import com.bumptech.glide.c_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class VocabularyDataBase_Impl extends VocabularyDataBase {
   /**
    * volatile, so the unlocked null check in vocabularyDao sees a fully built instance once
    * another thread has published it.
    */
   private volatile VocabularyDao _vocabularyDao;

   @Override
   public RoomOpenDelegate createOpenDelegate() {
      // The first hash is also written into room_master_table by createAllTables, so the two
      // copies must stay identical.
      final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(4, "d142cc82b88c5d84f6768701971491ae", "90d688eb99599d8e1b8902d004a517f3") {
         @Override
         public void createAllTables(SQLiteConnection connection) {
            // The primary key is the pair (ow, t). The same ow with a different t is a new row,
            // while a repeated pair conflicts. rw is the only column that may be NULL.
            c_2.execSQL("CREATE TABLE IF NOT EXISTS `vocabulary` (`ow` TEXT NOT NULL DEFAULT '', `rw` TEXT DEFAULT '', `t` TEXT NOT NULL DEFAULT '', `priority` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`ow`, `t`))", connection);
            c_2.execSQL("CREATE INDEX IF NOT EXISTS `index_vocabulary_ow` ON `vocabulary` (`ow`)", connection);
            c_2.execSQL("CREATE INDEX IF NOT EXISTS `index_vocabulary_t` ON `vocabulary` (`t`)", connection);
            // Room's bookkeeping table. The single row holds the identity hash that Room compares
            // on later opens.
            c_2.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)", connection);
            c_2.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd142cc82b88c5d84f6768701971491ae')", connection);
         }

         @Override
         public void dropAllTables(SQLiteConnection connection) {
            // Only the vocabulary table is dropped here.
            c_2.execSQL("DROP TABLE IF EXISTS `vocabulary`", connection);
         }

         @Override
         public void onCreate(SQLiteConnection connection) {
         }

         @Override
         public void onOpen(SQLiteConnection connection) {
            // Hands each opened connection to the tracker built by createInvalidationTracker, so
            // it can follow writes to vocabulary.
            VocabularyDataBase_Impl.this.getInvalidationTracker().internalInit$room_runtime_release(connection);
         }

         @Override
         public void onPreMigrate(SQLiteConnection connection) {
            // Runs before every migration, even though this schema declares no FTS table.
            DBUtil.dropFtsSyncTriggers(connection);
         }

         @Override
         public void onPostMigrate(SQLiteConnection connection) {
         }

         @Override
         public RoomOpenDelegate.ValidationResult onValidateSchema(SQLiteConnection connection) {
            final HashMap<String, TableInfo.Column> columns = new HashMap<>(4);
            // Arguments are the name, the SQL type, the not-null flag, the position in the primary
            // key (0 when outside it) and the default. They must mirror createAllTables, or
            // validation fails.
            columns.put("ow", new TableInfo.Column("ow", "TEXT", true, 1, "''", 1));
            columns.put("rw", new TableInfo.Column("rw", "TEXT", false, 0, "''", 1));
            columns.put("t", new TableInfo.Column("t", "TEXT", true, 2, "''", 1));
            // Adds the "priority" column and returns the (empty) foreign key set
            final HashSet foreignKeys = MessageBuilders.s(columns, "priority", new TableInfo.Column("priority", "INTEGER", true, 0, "0", 1), 0);
            final HashSet<TableInfo.Index> indices = new HashSet<>(2);
            indices.add(new TableInfo.Index("index_vocabulary_ow", false, Arrays.asList("ow"), Arrays.asList("ASC")));
            indices.add(new TableInfo.Index("index_vocabulary_t", false, Arrays.asList("t"), Arrays.asList("ASC")));
            final TableInfo expected = new TableInfo("vocabulary", columns, foreignKeys, indices);
            // Reads the live columns, foreign keys and indexes. Any difference, for example a
            // missing index_vocabulary_t, returns a failed result whose message shows both
            // layouts.
            final TableInfo found = TableInfo.read(connection, "vocabulary");
            return !expected.equals(found) ? new RoomOpenDelegate.ValidationResult(false, MessageBuilders.l("vocabulary(com.mi.appfinder.strategy.local.recall.vocabulay.db.bean.VocabularyBean).\n Expected:\n", expected, "\n Found:\n", found)) : new RoomOpenDelegate.ValidationResult(true, null);
         }
      };
      return _openDelegate;
   }

   @Override
   public void clearAllTables() {
      // false, because the vocabulary table has no foreign keys to handle while clearing.
      performClear(false, "vocabulary");
   }

   @Override
   public InvalidationTracker createInvalidationTracker() {
      // No shadow tables or views need mapping, so both maps are empty.
      Map hashMap = new HashMap(0);
      Map hashMap2 = new HashMap(0);
      return new InvalidationTracker(this, hashMap, hashMap2, "vocabulary");
   }

   @Override
   public List getAutoMigrations(Map _autoMigrationSpecsMap) {
      // No auto-migrations are declared, so the list is always empty.
      return new ArrayList();
   }

   @Override
   public Set getRequiredAutoMigrationSpecs() {
      return new HashSet();
   }

   @Override
   public Map getRequiredTypeConverters() {
      HashMap<Class<?>, List<Class<?>>> hashMap = new HashMap<>();
      // Converters are keyed by DAO class. VocabularyDao_Impl reports its own.
      hashMap.put(VocabularyDao.class, VocabularyDao_Impl.getRequiredConverters());
      return hashMap;
   }

   @Override
   public VocabularyDao vocabularyDao() {
      VocabularyDao vocabularyDao;
      // Double-checked locking. The fast path skips the lock once the DAO exists. The second check
      // inside the lock stops two racing threads from each creating an instance.
      if (this._vocabularyDao != null) {
         vocabularyDao = this._vocabularyDao;
         return vocabularyDao;
      } else {
         synchronized (this) {
            vocabularyDao = this._vocabularyDao;
            if (this._vocabularyDao == null) {
               VocabularyDao_Impl vocabularyDao_Impl = new VocabularyDao_Impl(this);
               this._vocabularyDao = vocabularyDao_Impl;
            }

            vocabularyDao = this._vocabularyDao;
         }

         return vocabularyDao;
      }
   }
}
